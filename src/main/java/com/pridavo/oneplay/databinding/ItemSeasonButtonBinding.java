/*
 * Binds a layout whose root is itself the season number TextView, so getRoot and tvSeasonNumber
 * return the same object and bind needs no child lookups or missing-view handling.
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

public final class ItemSeasonButtonBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvSeasonNumber;

  private ItemSeasonButtonBinding(@NonNull TextView rootView, @NonNull TextView tvSeasonNumber) {
    this.rootView = rootView;
    this.tvSeasonNumber = tvSeasonNumber;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSeasonButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSeasonButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so parent only supplies layout params; the explicit addView
    // attaches when asked, and a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.item_season_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSeasonButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class fails here with ClassCastException.
    TextView tvSeasonNumber = (TextView) rootView;

    return new ItemSeasonButtonBinding((TextView) rootView, tvSeasonNumber);
  }
}
