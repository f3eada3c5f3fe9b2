/*
 * Binds the item_catchup_date_header layout, whose root view is itself the text view. No child
 * lookup happens: bind casts the root and stores it as both the root and the dateHeaderText field.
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

public final class ItemCatchupDateHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Refers to the same object as rootView, so a change made through either reference affects the
   * one view.
   */
  @NonNull
  public final TextView dateHeaderText;

  private ItemCatchupDateHeaderBinding(@NonNull TextView rootView,
      @NonNull TextView dateHeaderText) {
    this.rootView = rootView;
    this.dateHeaderText = dateHeaderText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCatchupDateHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCatchupDateHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_catchup_date_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCatchupDateHeaderBinding bind(@NonNull View rootView) {
    // This explicit check throws a NullPointerException with the message "rootView" instead of
    // letting the cast below fail.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    TextView dateHeaderText = (TextView) rootView;

    return new ItemCatchupDateHeaderBinding((TextView) rootView, dateHeaderText);
  }
}
