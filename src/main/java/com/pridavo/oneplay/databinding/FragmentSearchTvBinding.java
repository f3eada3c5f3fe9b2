/*
 * Binds fragment_search_tv under a ConstraintLayout root: an ImageView, a nested ConstraintLayout,
 * a SearchEditText, a LinearLayout, a RecyclerView, a VerticalGridView, and an included layout
 * exposed as its own LayoutIsLoadingTvBinding. Both inflate overloads build the view tree and pass
 * its root to bind. bind looks each id up in a fixed order and builds the instance only if all are
 * found. The include is the one child not stored as a view: its root is found like the others,
 * then wrapped in the nested binding before the remaining lookups run.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.SearchEditText;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class FragmentSearchTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnSearchClear;

  /**
   * A different view from the root, even though both are ConstraintLayouts. The root itself is
   * held only in the private rootView and reached through getRoot.
   */
  @NonNull
  public final ConstraintLayout clSearch;

  @NonNull
  public final SearchEditText etSearch;

  /**
   * Holds a binding, not a view. Reach the included layout's children through its fields, and its
   * top view through isLoading.getRoot().
   */
  @NonNull
  public final LayoutIsLoadingTvBinding isLoading;

  @NonNull
  public final LinearLayout llNoResults;

  @NonNull
  public final RecyclerView rvSearchResultsMobile;

  @NonNull
  public final VerticalGridView vgvSearchResults;

  private FragmentSearchTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnSearchClear, @NonNull ConstraintLayout clSearch,
      @NonNull SearchEditText etSearch, @NonNull LayoutIsLoadingTvBinding isLoading,
      @NonNull LinearLayout llNoResults, @NonNull RecyclerView rvSearchResultsMobile,
      @NonNull VerticalGridView vgvSearchResults) {
    this.rootView = rootView;
    this.btnSearchClear = btnSearchClear;
    this.clSearch = clSearch;
    this.etSearch = etSearch;
    this.isLoading = isLoading;
    this.llNoResults = llNoResults;
    this.rvSearchResultsMobile = rvSearchResultsMobile;
    this.vgvSearchResults = vgvSearchResults;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchTvBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_search_clear;
      ImageView btnSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchClear == null) {
        break missingId;
      }

      id = R.id.cl_search;
      ConstraintLayout clSearch = ViewBindings.findChildViewById(rootView, id);
      if (clSearch == null) {
        break missingId;
      }

      id = R.id.et_search;
      SearchEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.is_loading;
      View isLoading = ViewBindings.findChildViewById(rootView, id);
      if (isLoading == null) {
        break missingId;
      }
      // The found view is wrapped in the nested binding at once, while id still holds
      // R.id.is_loading. Only the null checks break to the error path, so this call cannot change
      // which id this method reports.
      LayoutIsLoadingTvBinding binding_isLoading = LayoutIsLoadingTvBinding.bind(isLoading);

      id = R.id.ll_no_results;
      LinearLayout llNoResults = ViewBindings.findChildViewById(rootView, id);
      if (llNoResults == null) {
        break missingId;
      }

      id = R.id.rv_search_results_mobile;
      RecyclerView rvSearchResultsMobile = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchResultsMobile == null) {
        break missingId;
      }

      id = R.id.vgv_search_results;
      VerticalGridView vgvSearchResults = ViewBindings.findChildViewById(rootView, id);
      if (vgvSearchResults == null) {
        break missingId;
      }

      // bind accepts any View, so a root that is not a ConstraintLayout throws ClassCastException
      // here, after all seven lookups have succeeded.
      return new FragmentSearchTvBinding((ConstraintLayout) rootView, btnSearchClear, clSearch,
          etSearch, binding_isLoading, llNoResults, rvSearchResultsMobile, vgvSearchResults);
    }
    // Example: with et_search absent, the two lookups before it pass, id is R.id.et_search, and
    // the include and the three lookups after it are skipped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
