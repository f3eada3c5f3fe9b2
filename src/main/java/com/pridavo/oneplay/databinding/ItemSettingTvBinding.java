/*
 * Binds a settings list item whose ConstraintLayout root holds an icon image, main and sub
 * TextViews, a plain View, a selected-state image, an enter image and two Barrier helpers. Every
 * inflate path leads into bind, which resolves the eight ids one after another and throws
 * NullPointerException naming the first missing one. Only when all eight resolve does it call the
 * private constructor. Callers keep the returned binding and set content through its final fields,
 * which stay tied to the tree from getRoot.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemSettingTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Barriers are ConstraintLayout helper views looked up like any other child, so dropping
   * barrier1 from the layout makes bind throw just like a missing content view.
   */
  @NonNull
  public final Barrier barrier1;

  @NonNull
  public final Barrier barrier2;

  @NonNull
  public final ImageView ivSettingEnter;

  @NonNull
  public final ImageView ivSettingIcon;

  @NonNull
  public final ImageView ivSettingIsSelected;

  @NonNull
  public final TextView tvSettingMainText;

  @NonNull
  public final TextView tvSettingSubText;

  /**
   * Typed as plain View, so any view class placed under v_setting_color satisfies bind without a
   * cast failure.
   */
  @NonNull
  public final View vSettingColor;

  private ItemSettingTvBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier1,
      @NonNull Barrier barrier2, @NonNull ImageView ivSettingEnter, @NonNull ImageView ivSettingIcon,
      @NonNull ImageView ivSettingIsSelected, @NonNull TextView tvSettingMainText,
      @NonNull TextView tvSettingSubText, @NonNull View vSettingColor) {
    this.rootView = rootView;
    this.barrier1 = barrier1;
    this.barrier2 = barrier2;
    this.ivSettingEnter = ivSettingEnter;
    this.ivSettingIcon = ivSettingIcon;
    this.ivSettingIsSelected = ivSettingIsSelected;
    this.tvSettingMainText = tvSettingMainText;
    this.tvSettingSubText = tvSettingSubText;
    this.vSettingColor = vSettingColor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflater from attaching; the separate addView call attaches
    // only when asked, and a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.item_setting_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingTvBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's id for the error.
    int id;
    missingId: {
      // The barriers are checked first, so a layout missing both barrier1 and tv_setting_sub_text
      // reports barrier1.
      id = R.id.barrier1;
      Barrier barrier1 = ViewBindings.findChildViewById(rootView, id);
      if (barrier1 == null) {
        break missingId;
      }

      id = R.id.barrier2;
      Barrier barrier2 = ViewBindings.findChildViewById(rootView, id);
      if (barrier2 == null) {
        break missingId;
      }

      id = R.id.iv_setting_enter;
      ImageView ivSettingEnter = ViewBindings.findChildViewById(rootView, id);
      if (ivSettingEnter == null) {
        break missingId;
      }

      id = R.id.iv_setting_icon;
      ImageView ivSettingIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSettingIcon == null) {
        break missingId;
      }

      id = R.id.iv_setting_is_selected;
      ImageView ivSettingIsSelected = ViewBindings.findChildViewById(rootView, id);
      if (ivSettingIsSelected == null) {
        break missingId;
      }

      id = R.id.tv_setting_main_text;
      // A view of a different class under this id throws ClassCastException here, because
      // findChildViewById's generic result is cast on assignment.
      TextView tvSettingMainText = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingMainText == null) {
        break missingId;
      }

      id = R.id.tv_setting_sub_text;
      TextView tvSettingSubText = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingSubText == null) {
        break missingId;
      }

      id = R.id.v_setting_color;
      View vSettingColor = ViewBindings.findChildViewById(rootView, id);
      if (vSettingColor == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; another root class throws ClassCastException after
      // all eight lookups succeed.
      return new ItemSettingTvBinding((ConstraintLayout) rootView, barrier1, barrier2,
          ivSettingEnter, ivSettingIcon, ivSettingIsSelected, tvSettingMainText, tvSettingSubText,
          vSettingColor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
