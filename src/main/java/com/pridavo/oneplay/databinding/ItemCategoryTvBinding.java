/*
 * Binds the item_category_tv layout, a ConstraintLayout root with a leanback horizontal grid and a
 * title text view. Both inflate overloads lead into bind, which looks up hgv_category and then
 * tv_category_title. It either returns a complete binding or throws a NullPointerException naming
 * the first id it failed to find.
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
 * ViewBinding cho Android TV HomeCategory
 * Layout: item_category_tv.xml
 */
public final class ItemCategoryTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HorizontalGridView hgvCategory;

  @NonNull
  public final TextView tvCategoryTitle;

  private ItemCategoryTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull HorizontalGridView hgvCategory, @NonNull TextView tvCategoryTitle) {
    this.rootView = rootView;
    this.hgvCategory = hgvCategory;
    this.tvCategoryTitle = tvCategoryTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When given, the parent supplies layout params for the root; with a null parent, the root's
    // layout_ attributes are not turned into layout params.
    View root = inflater.inflate(R.layout.item_category_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryTvBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so after a break it identifies the missing view rather
    // than an earlier one.
    missingId: {
      id = R.id.hgv_category;
      HorizontalGridView hgvCategory = ViewBindings.findChildViewById(rootView, id);
      if (hgvCategory == null) {
        break missingId;
      }

      id = R.id.tv_category_title;
      TextView tvCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryTitle == null) {
        break missingId;
      }

      return new ItemCategoryTvBinding((ConstraintLayout) rootView, hgvCategory, tvCategoryTitle);
    }
    // Reached only through a break from the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
