/*
 * Binds a download-progress screen to typed fields: cancel and retry buttons, a ProgressBar and
 * four TextViews (title, description, status and percent). inflate inflates the layout without
 * attaching, adds it to parent on request, and passes it to bind. bind looks up each of the seven
 * children by id in a fixed order. It returns a binding only when all are present; otherwise it
 * throws a NullPointerException naming the first missing id. getRoot returns the LinearLayout
 * root.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class FragmentUpdateDownloadMobileBinding implements ViewBinding {
  /**
   * Comes from the view handed to bind, cast to LinearLayout only after every lookup succeeds.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvProgressPercent;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances exist only after bind has null-checked all seven children.
   */
  private FragmentUpdateDownloadMobileBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnRetry, @NonNull ProgressBar progressBar,
      @NonNull TextView tvDescription, @NonNull TextView tvProgressPercent,
      @NonNull TextView tvStatus, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnRetry = btnRetry;
    this.progressBar = progressBar;
    this.tvDescription = tvDescription;
    this.tvProgressPercent = tvProgressPercent;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpdateDownloadMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateDownloadMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater returns the inflated root, not parent. A non-null parent only
    // provides layout params here.
    View root = inflater.inflate(R.layout.fragment_update_download_mobile, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, so that case needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpdateDownloadMobileBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    // Order matters for the message: with both btn_retry and tv_title missing, the break at
    // btn_retry fires first, so btn_retry is the id reported.
    missingId: {
      id = R.id.btn_cancel;
      // The generic lookup casts on assignment, so an id bound to a non-Button view throws
      // ClassCastException instead of breaking out.
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_retry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_progress_percent;
      TextView tvProgressPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressPercent == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails at this cast even when every child was found.
      return new FragmentUpdateDownloadMobileBinding((LinearLayout) rootView, btnCancel, btnRetry,
          progressBar, tvDescription, tvProgressPercent, tvStatus, tvTitle);
    }
    // getResourceName yields the full "package:id/entry" name, so a missing percent label is
    // reported ending in id/tv_progress_percent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
