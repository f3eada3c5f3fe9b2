/*
 * Holds the horizontal grid and the title text of the item_category_leanback_tv layout under a
 * ConstraintLayout root. Callers can inflate through either overload or call bind on an existing
 * view. bind finds the grid first and the title second, and returns a binding only when both
 * exist. Otherwise it throws a NullPointerException carrying the resource name of the missing one.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.HorizontalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

/**
 * ViewBinding cho Android TV Leanback category
 * Layout: item_category_leanback_tv.xml
 */
public final class ItemCategoryLeanbackTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by hgv_leanback_category; if the view with that id is of another class, the assignment
   * in bind fails with ClassCastException.
   */
  @NonNull
  public final HorizontalGridView hgvLeanbackCategory;

  @NonNull
  public final TextView tvCategoryTitle;

  private ItemCategoryLeanbackTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull HorizontalGridView hgvLeanbackCategory, @NonNull TextView tvCategoryTitle) {
    this.rootView = rootView;
    this.hgvLeanbackCategory = hgvLeanbackCategory;
    this.tvCategoryTitle = tvCategoryTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryLeanbackTvBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned root has no parent, so it must be added to a container before it can be shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryLeanbackTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_category_leanback_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryLeanbackTvBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If hgv_leanback_category is missing, the block exits before tv_category_title is searched,
    // so the error names only the grid even when both are absent.
    missingId: {
      id = R.id.hgv_leanback_category;
      HorizontalGridView hgvLeanbackCategory = ViewBindings.findChildViewById(rootView, id);
      if (hgvLeanbackCategory == null) {
        break missingId;
      }

      id = R.id.tv_category_title;
      TextView tvCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryTitle == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes only after both lookups succeed.
      return new ItemCategoryLeanbackTvBinding((ConstraintLayout) rootView, hgvLeanbackCategory,
          tvCategoryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
