/*
 * Binds the dialog_error_tv layout, rooted in a ConstraintLayout, to typed fields for an ImageView
 * close control, a plain divider view, a LinearLayout, an error icon and two text views. inflate
 * builds the layout and hands its root to bind. bind looks up the six children by id in order and
 * constructs the binding only when all of them exist.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class DialogErrorTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ImageView rather than Button, so the element with id btn_close must be an ImageView
   * or a subclass.
   */
  @NonNull
  public final ImageView btnClose;

  /**
   * Typed as plain View, so any view class carrying the id divider satisfies bind.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final ImageView ivErrorIcon;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final TextView tvErrorMessage;

  /**
   * Private; only bind creates instances, after null-checking each view.
   */
  private DialogErrorTvBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnClose,
      @NonNull View divider, @NonNull LinearLayout headerContainer, @NonNull ImageView ivErrorIcon,
      @NonNull TextView tvDialogTitle, @NonNull TextView tvErrorMessage) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.divider = divider;
    this.headerContainer = headerContainer;
    this.ivErrorIcon = ivErrorIcon;
    this.tvDialogTitle = tvDialogTitle;
    this.tvErrorMessage = tvErrorMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogErrorTvBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root is left detached and gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogErrorTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, while a non-null parent still provides layout
    // parameters.
    View root = inflater.inflate(R.layout.dialog_error_tv, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogErrorTvBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported in the exception.
    int id;
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.header_container;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.iv_error_icon;
      ImageView ivErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivErrorIcon == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tv_error_message;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      // Needs the layout's top element to be a ConstraintLayout, or the cast throws.
      return new DialogErrorTvBinding((ConstraintLayout) rootView, btnClose, divider,
          headerContainer, ivErrorIcon, tvDialogTitle, tvErrorMessage);
    }
    // Example: a layout lacking header_container passes the btn_close and divider lookups and ends
    // here with id set to R.id.header_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
