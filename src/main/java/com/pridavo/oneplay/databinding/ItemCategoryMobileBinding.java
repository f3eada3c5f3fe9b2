/*
 * Gives typed fields for the four views of the item_category_mobile layout under a LinearLayout
 * root: a view-all text view, a RecyclerView, and title and subtitle text views. inflate creates
 * the hierarchy, attaches it to the parent only when asked, and passes the root to bind. bind
 * searches the four ids in a fixed order and records each id before its lookup. On the first
 * failure it leaves the labeled block and throws with that id's resource name.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

/**
 * ViewBinding cho Mobile HomeCategory
 * Layout: item_category_mobile.xml
 */
public final class ItemCategoryMobileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view found under btn_category_view_all must be a TextView or a subclass; otherwise the
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final TextView btnCategoryViewAll;

  /**
   * Only the view reference is held; this binding sets no adapter or layout manager.
   */
  @NonNull
  public final RecyclerView rvCategoryMobile;

  @NonNull
  public final TextView tvCategorySubtitle;

  @NonNull
  public final TextView tvCategoryTitle;

  private ItemCategoryMobileBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnCategoryViewAll, @NonNull RecyclerView rvCategoryMobile,
      @NonNull TextView tvCategorySubtitle, @NonNull TextView tvCategoryTitle) {
    this.rootView = rootView;
    this.btnCategoryViewAll = btnCategoryViewAll;
    this.rvCategoryMobile = rvCategoryMobile;
    this.tvCategorySubtitle = tvCategorySubtitle;
    this.tvCategoryTitle = tvCategoryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater returning the layout's root instead of the parent, which
    // bind relies on to search the right tree.
    View root = inflater.inflate(R.layout.item_category_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryMobileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The order is view-all, list, subtitle, title. A layout missing only tv_category_title passes
    // three lookups and then reports tv_category_title.
    missingId: {
      id = R.id.btn_category_view_all;
      TextView btnCategoryViewAll = ViewBindings.findChildViewById(rootView, id);
      if (btnCategoryViewAll == null) {
        break missingId;
      }

      id = R.id.rv_category_mobile;
      RecyclerView rvCategoryMobile = ViewBindings.findChildViewById(rootView, id);
      if (rvCategoryMobile == null) {
        break missingId;
      }

      id = R.id.tv_category_subtitle;
      TextView tvCategorySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCategorySubtitle == null) {
        break missingId;
      }

      id = R.id.tv_category_title;
      TextView tvCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryTitle == null) {
        break missingId;
      }

      return new ItemCategoryMobileBinding((LinearLayout) rootView, btnCategoryViewAll,
          rvCategoryMobile, tvCategorySubtitle, tvCategoryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
