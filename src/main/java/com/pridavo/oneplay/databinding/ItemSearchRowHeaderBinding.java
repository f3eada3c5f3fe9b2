/*
 * Wraps the search row header layout: a FrameLayout root holding a leanback RowHeaderView and a
 * count TextView. Both inflate overloads end in bind, which looks each id up under the root and
 * either throws NullPointerException naming the first id it cannot find or builds the holder once.
 * Callers then read the views through the final fields instead of repeating lookups.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.RowHeaderView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemSearchRowHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RowHeaderView rowHeader;

  @NonNull
  public final TextView tvRowHeaderCount;

  /**
   * Private, so instances come only from bind, and only after every required view has been found.
   */
  private ItemSearchRowHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull RowHeaderView rowHeader, @NonNull TextView tvRowHeaderCount) {
    this.rootView = rootView;
    this.rowHeader = rowHeader;
    this.tvRowHeaderCount = tvRowHeaderCount;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchRowHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout params from, so the root's
    // layout_ attributes from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchRowHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_search_row_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The parent, when given, only shapes layout params because attachToRoot is false;
    // attachToParent true with a null parent throws NullPointerException at addView.
    return bind(root);
  }

  @NonNull
  public static ItemSearchRowHeaderBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's id for the error.
    int id;
    missingId: {
      id = R.id.row_header;
      RowHeaderView rowHeader = ViewBindings.findChildViewById(rootView, id);
      if (rowHeader == null) {
        break missingId;
      }

      id = R.id.tv_row_header_count;
      TextView tvRowHeaderCount = ViewBindings.findChildViewById(rootView, id);
      if (tvRowHeaderCount == null) {
        break missingId;
      }

      return new ItemSearchRowHeaderBinding((FrameLayout) rootView, rowHeader, tvRowHeaderCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
