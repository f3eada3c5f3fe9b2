/*
 * Gives typed access to the icon and label of an item_navigation layout under a ConstraintLayout
 * root. The inflate overloads build the view and hand it to bind, the only route to the private
 * constructor. bind fills both fields or throws, naming the first view it could not find.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemNavigationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivNavigationItemIcon;

  @NonNull
  public final TextView tvNavigationItemLabel;

  private ItemNavigationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivNavigationItemIcon, @NonNull TextView tvNavigationItemLabel) {
    this.rootView = rootView;
    this.ivNavigationItemIcon = ivNavigationItemIcon;
    this.tvNavigationItemLabel = tvNavigationItemLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is fixed here; a true attachToParent is honoured by the addView below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNavigationBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // The icon is searched first, so if both views are absent the exception names
    // iv_navigation_item_icon and the label lookup never runs.
    missingId: {
      id = R.id.iv_navigation_item_icon;
      ImageView ivNavigationItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivNavigationItemIcon == null) {
        break missingId;
      }

      id = R.id.tv_navigation_item_label;
      TextView tvNavigationItemLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvNavigationItemLabel == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout.
      return new ItemNavigationBinding((ConstraintLayout) rootView, ivNavigationItemIcon,
          tvNavigationItemLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
