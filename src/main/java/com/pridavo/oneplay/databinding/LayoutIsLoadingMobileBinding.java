/*
 * Binds the layout_is_loading_mobile layout to six public fields: a progress bar, a retry button,
 * a LinearLayout and three text views, all under a ConstraintLayout root. inflate produces the
 * root and hands it to bind. bind resolves the six children in a fixed order and either builds the
 * instance or throws, naming the first absent id. The binding only holds references; which of
 * these views are shown at any moment is up to the code that uses the fields.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class LayoutIsLoadingMobileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnRetry;

  /**
   * This is a LinearLayout here, while the field with the same name in the TV loading binding is a
   * ConstraintLayout Group. Code shared between the two layouts therefore cannot treat this field
   * as one type.
   */
  @NonNull
  public final LinearLayout gIsLoadingRetry;

  @NonNull
  public final ProgressBar pbIsLoading;

  @NonNull
  public final TextView tvLoadingError;

  @NonNull
  public final TextView tvLoadingErrorMessage;

  @NonNull
  public final TextView tvLoadingText;

  private LayoutIsLoadingMobileBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnRetry, @NonNull LinearLayout gIsLoadingRetry,
      @NonNull ProgressBar pbIsLoading, @NonNull TextView tvLoadingError,
      @NonNull TextView tvLoadingErrorMessage, @NonNull TextView tvLoadingText) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.gIsLoadingRetry = gIsLoadingRetry;
    this.pbIsLoading = pbIsLoading;
    this.tvLoadingError = tvLoadingError;
    this.tvLoadingErrorMessage = tvLoadingErrorMessage;
    this.tvLoadingText = tvLoadingText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutIsLoadingMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutIsLoadingMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout parameters only. The view is attached afterwards when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_is_loading_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutIsLoadingMobileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Six lookups run in the order of the fields. If tv_loading_error and tv_loading_text were
      // both absent, the sequence would stop at tv_loading_error, and only that name would appear
      // in the exception.
      id = R.id.btn_retry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.g_is_loading_retry;
      LinearLayout gIsLoadingRetry = ViewBindings.findChildViewById(rootView, id);
      if (gIsLoadingRetry == null) {
        break missingId;
      }

      id = R.id.pb_is_loading;
      ProgressBar pbIsLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbIsLoading == null) {
        break missingId;
      }

      id = R.id.tv_loading_error;
      TextView tvLoadingError = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingError == null) {
        break missingId;
      }

      id = R.id.tv_loading_error_message;
      TextView tvLoadingErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingErrorMessage == null) {
        break missingId;
      }

      id = R.id.tv_loading_text;
      TextView tvLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingText == null) {
        break missingId;
      }

      // All six children have been found at this point; the only remaining failure is a root that
      // is not a ConstraintLayout, which throws ClassCastException.
      return new LayoutIsLoadingMobileBinding((ConstraintLayout) rootView, btnRetry,
          gIsLoadingRetry, pbIsLoading, tvLoadingError, tvLoadingErrorMessage, tvLoadingText);
    }
    // For a missing retry button, the message reads Missing required view with ID:
    // com.pridavo.oneplay:id/btn_retry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
