/*
 * Binds the loading_actions_view layout, a FrameLayout containing an ImageView and a ProgressBar,
 * to two public fields. inflate creates the views and delegates to bind. bind finds the image
 * first and then the progress bar, and throws naming whichever is missing first.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class LoadingActionsViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView errorIcon;

  @NonNull
  public final ProgressBar loadingSpinner;

  private LoadingActionsViewBinding(@NonNull FrameLayout rootView, @NonNull ImageView errorIcon,
      @NonNull ProgressBar loadingSpinner) {
    this.rootView = rootView;
    this.errorIcon = errorIcon;
    this.loadingSpinner = loadingSpinner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingActionsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingActionsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters without receiving the view. The view is added only when
    // attachToParent is true, and in that case a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.loading_actions_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingActionsViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The image is looked up before the progress bar, so a layout missing both reports
      // error_icon.
      id = R.id.error_icon;
      ImageView errorIcon = ViewBindings.findChildViewById(rootView, id);
      if (errorIcon == null) {
        break missingId;
      }

      id = R.id.loading_spinner;
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      // Requires a FrameLayout root; any other root type throws ClassCastException even when both
      // children are present.
      return new LoadingActionsViewBinding((FrameLayout) rootView, errorIcon, loadingSpinner);
    }
    // getResourceName turns the int id back into a readable name, for example
    // com.pridavo.oneplay:id/loading_spinner, so the message shows which view was missing instead
    // of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
