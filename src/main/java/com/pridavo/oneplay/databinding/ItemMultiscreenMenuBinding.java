/*
 * Binds the item_multiscreen_menu layout, whose root is itself a single TextView, so the root and
 * menuItemText refer to the same view and no child lookup is needed.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pridavo.oneplay.R;

public final class ItemMultiscreenMenuBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Always the same object as rootView, since bind passes one view for both.
   */
  @NonNull
  public final TextView menuItemText;

  private ItemMultiscreenMenuBinding(@NonNull TextView rootView, @NonNull TextView menuItemText) {
    this.rootView = rootView;
    this.menuItemText = menuItemText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultiscreenMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMultiscreenMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_multiscreen_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMultiscreenMenuBinding bind(@NonNull View rootView) {
    // With no ID to look up, a null root is reported under its parameter name instead of a
    // resource name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    TextView menuItemText = (TextView) rootView;

    return new ItemMultiscreenMenuBinding((TextView) rootView, menuItemText);
  }
}
