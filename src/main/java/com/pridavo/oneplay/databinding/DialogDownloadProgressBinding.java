/*
 * Holds typed references to the views of the dialog_download_progress layout, whose root is a
 * CardView. The layout has two buttons, an image, a LinearLayout, a ProgressBar and three text
 * views. inflate builds the layout and passes its root to bind. bind looks up the eight children
 * by id in a fixed order and constructs the binding only if every one is found, so all public
 * fields are non-null on a returned instance.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class DialogDownloadProgressBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnCancelDownload;

  @NonNull
  public final Button btnInstallNow;

  @NonNull
  public final ImageView ivDownloadIcon;

  /**
   * The view with id ll_buttons must be a LinearLayout or a subclass, since the lookup result is
   * assigned to this type.
   */
  @NonNull
  public final LinearLayout llButtons;

  /**
   * The view with id pb_download_progress must be a ProgressBar or a subclass for the assignment
   * in bind to succeed.
   */
  @NonNull
  public final ProgressBar pbDownloadProgress;

  @NonNull
  public final TextView tvDownloadTitle;

  @NonNull
  public final TextView tvPercentage;

  @NonNull
  public final TextView tvProgressText;

  /**
   * Private, so every instance comes from bind with views that were already checked for null.
   */
  private DialogDownloadProgressBinding(@NonNull CardView rootView,
      @NonNull Button btnCancelDownload, @NonNull Button btnInstallNow,
      @NonNull ImageView ivDownloadIcon, @NonNull LinearLayout llButtons,
      @NonNull ProgressBar pbDownloadProgress, @NonNull TextView tvDownloadTitle,
      @NonNull TextView tvPercentage, @NonNull TextView tvProgressText) {
    this.rootView = rootView;
    this.btnCancelDownload = btnCancelDownload;
    this.btnInstallNow = btnInstallNow;
    this.ivDownloadIcon = ivDownloadIcon;
    this.llButtons = llButtons;
    this.pbDownloadProgress = pbDownloadProgress;
    this.tvDownloadTitle = tvDownloadTitle;
    this.tvPercentage = tvPercentage;
    this.tvProgressText = tvProgressText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDownloadProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDownloadProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that attaching is done only by addView below. A non-null parent still
    // supplies layout parameters.
    View root = inflater.inflate(R.layout.dialog_download_progress, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDownloadProgressBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported in the exception.
    int id;
    missingId: {
      id = R.id.btn_cancel_download;
      Button btnCancelDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelDownload == null) {
        break missingId;
      }

      id = R.id.btn_install_now;
      Button btnInstallNow = ViewBindings.findChildViewById(rootView, id);
      if (btnInstallNow == null) {
        break missingId;
      }

      id = R.id.iv_download_icon;
      ImageView ivDownloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDownloadIcon == null) {
        break missingId;
      }

      id = R.id.ll_buttons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      id = R.id.pb_download_progress;
      ProgressBar pbDownloadProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbDownloadProgress == null) {
        break missingId;
      }

      id = R.id.tv_download_title;
      TextView tvDownloadTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDownloadTitle == null) {
        break missingId;
      }

      id = R.id.tv_percentage;
      TextView tvPercentage = ViewBindings.findChildViewById(rootView, id);
      if (tvPercentage == null) {
        break missingId;
      }

      id = R.id.tv_progress_text;
      TextView tvProgressText = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressText == null) {
        break missingId;
      }

      // The top element of dialog_download_progress must be a CardView; any other root class makes
      // this cast throw.
      return new DialogDownloadProgressBinding((CardView) rootView, btnCancelDownload, btnInstallNow,
          ivDownloadIcon, llButtons, pbDownloadProgress, tvDownloadTitle, tvPercentage,
          tvProgressText);
    }
    // Example: if the first seven views exist but tv_progress_text does not, id equals
    // R.id.tv_progress_text here, and its resource name ends up in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
