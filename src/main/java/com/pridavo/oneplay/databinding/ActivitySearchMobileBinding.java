/*
 * Holds typed references to the sixteen child views of R.layout.activity_search_mobile: the search
 * bar and its back, text and clear controls, the scrollable chip row with four chip TextViews, the
 * result list, the empty-state texts, two progress bars and a fragment container. A caller either
 * uses an inflate overload, which builds the layout and hands its root to bind, or calls bind on a
 * tree it already has. bind resolves every id before the private constructor runs. So an instance
 * exists only when all sixteen views were found with the expected types; otherwise bind throws.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ActivitySearchMobileBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed only through getRoot; bind casts the root it is given to
   * FrameLayout, so the layout's top element has to be one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout searchBar;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageButton btnClearSearch;

  @NonNull
  public final HorizontalScrollView chipScroll;

  @NonNull
  public final TextView chipAll;

  @NonNull
  public final TextView chipMovies;

  @NonNull
  public final TextView chipTvShows;

  @NonNull
  public final TextView chipLive;

  @NonNull
  public final RecyclerView rvSearchResults;

  @NonNull
  public final LinearLayout llEmptyState;

  @NonNull
  public final TextView tvEmptyTitle;

  @NonNull
  public final TextView tvEmptySubtitle;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final ProgressBar pbLoadingMore;

  @NonNull
  public final FragmentContainerView navHostFragment;

  private ActivitySearchMobileBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout searchBar, @NonNull ImageButton btnBack, @NonNull EditText etSearch, @NonNull ImageButton btnClearSearch, @NonNull HorizontalScrollView chipScroll, @NonNull TextView chipAll, @NonNull TextView chipMovies, @NonNull TextView chipTvShows, @NonNull TextView chipLive, @NonNull RecyclerView rvSearchResults, @NonNull LinearLayout llEmptyState, @NonNull TextView tvEmptyTitle, @NonNull TextView tvEmptySubtitle, @NonNull ProgressBar pbLoading, @NonNull ProgressBar pbLoadingMore, @NonNull FragmentContainerView navHostFragment) {
    this.rootView = rootView;
    this.searchBar = searchBar;
    this.btnBack = btnBack;
    this.etSearch = etSearch;
    this.btnClearSearch = btnClearSearch;
    this.chipScroll = chipScroll;
    this.chipAll = chipAll;
    this.chipMovies = chipMovies;
    this.chipTvShows = chipTvShows;
    this.chipLive = chipLive;
    this.rvSearchResults = rvSearchResults;
    this.llEmptyState = llEmptyState;
    this.tvEmptyTitle = tvEmptyTitle;
    this.tvEmptySubtitle = tvEmptySubtitle;
    this.pbLoading = pbLoading;
    this.pbLoadingMore = pbLoadingMore;
    this.navHostFragment = navHostFragment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build the root's layout params from, so the
    // root's own layout_ attributes are not applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true, because LayoutInflater
    // would otherwise return the parent instead of the inflated root, and bind needs the root. A
    // non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_search_mobile, parent, false);
    // A true attachToParent with a null parent reaches parent.addView and throws
    // NullPointerException, so a parent is required in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchMobileBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed lookup jump past the constructor to the error path, with id
    // still holding the id that was not found. Lookups run in the order below, and the first
    // missing one decides the message. For example, if search_bar and btn_back exist but et_search
    // does not, id is R.id.et_search at the break.
    missingId: {
      id = R.id.search_bar;
      // findChildViewById is generic in its result, so a view with this id that is not a
      // LinearLayout throws ClassCastException at this assignment instead of taking the missing-id
      // path.
      LinearLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.btn_clear_search;
      ImageButton btnClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearch == null) {
        break missingId;
      }

      id = R.id.chip_scroll;
      HorizontalScrollView chipScroll = ViewBindings.findChildViewById(rootView, id);
      if (chipScroll == null) {
        break missingId;
      }

      id = R.id.chip_all;
      TextView chipAll = ViewBindings.findChildViewById(rootView, id);
      if (chipAll == null) {
        break missingId;
      }

      id = R.id.chip_movies;
      TextView chipMovies = ViewBindings.findChildViewById(rootView, id);
      if (chipMovies == null) {
        break missingId;
      }

      id = R.id.chip_tv_shows;
      TextView chipTvShows = ViewBindings.findChildViewById(rootView, id);
      if (chipTvShows == null) {
        break missingId;
      }

      id = R.id.chip_live;
      TextView chipLive = ViewBindings.findChildViewById(rootView, id);
      if (chipLive == null) {
        break missingId;
      }

      id = R.id.rv_search_results;
      RecyclerView rvSearchResults = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchResults == null) {
        break missingId;
      }

      id = R.id.ll_empty_state;
      LinearLayout llEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (llEmptyState == null) {
        break missingId;
      }

      id = R.id.tv_empty_title;
      TextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      id = R.id.tv_empty_subtitle;
      TextView tvEmptySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptySubtitle == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.pb_loading_more;
      ProgressBar pbLoadingMore = ViewBindings.findChildViewById(rootView, id);
      if (pbLoadingMore == null) {
        break missingId;
      }

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException if bind is handed a root of another type,
      // even after every child was found.
      return new ActivitySearchMobileBinding((FrameLayout) rootView, searchBar, btnBack, etSearch, btnClearSearch, chipScroll, chipAll, chipMovies, chipTvShows, chipLive, rvSearchResults, llEmptyState, tvEmptyTitle, tvEmptySubtitle, pbLoading, pbLoadingMore, navHostFragment);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message reads
    // Missing required view with ID: followed by a name ending in id/et_search for the example
    // above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
