/*
 * Binds a drawer-based screen to typed fields: a floating filter button, an empty-library
 * TextView, a NavigationView, a ProgressBar and two RecyclerViews. inflate inflates detached,
 * optionally adds the view to parent, then hands it to bind. bind casts the root and then looks up
 * six children by id in a fixed order. If a child is missing, bind throws a NullPointerException
 * naming that id. Unlike the other views, drawerLayout is not found by id: it is the root itself,
 * so getRoot() and drawerLayout return the same object.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.pridavo.oneplay.R;

public final class FragmentTvShowsMobileBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Same object as rootView; bind fills it from the cast root rather than from an id lookup.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FloatingActionButton fabFilter;

  @NonNull
  public final TextView mobileEmptyLibrary;

  @NonNull
  public final NavigationView navViewCategories;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvCategories;

  @NonNull
  public final RecyclerView rvTvShows;

  /**
   * Private, so every instance passes through bind's null checks on the six looked-up children.
   */
  private FragmentTvShowsMobileBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout, @NonNull FloatingActionButton fabFilter,
      @NonNull TextView mobileEmptyLibrary, @NonNull NavigationView navViewCategories,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvCategories,
      @NonNull RecyclerView rvTvShows) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.fabFilter = fabFilter;
    this.mobileEmptyLibrary = mobileEmptyLibrary;
    this.navViewCategories = navViewCategories;
    this.progressBar = progressBar;
    this.rvCategories = rvCategories;
    this.rvTvShows = rvTvShows;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTvShowsMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTvShowsMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater returns the inflated DrawerLayout itself; parent, when given, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_tv_shows_mobile, parent, false);
    if (attachToParent) {
      // Only runs when attachToParent is true, so that combination needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTvShowsMobileBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    // The order of the lookups below decides which name appears in the exception. With fab_filter
    // and rv_tv_shows both absent, the message names fab_filter.
    missingId: {
      // This cast comes before any lookup, so a root that is not a DrawerLayout throws
      // ClassCastException before any missing child can be reported.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fab_filter;
      // findChildViewById is generic, so the result is cast to the declared type on assignment. An
      // id that exists on a different view class fails with ClassCastException, not with the
      // missing-view message.
      FloatingActionButton fabFilter = ViewBindings.findChildViewById(rootView, id);
      if (fabFilter == null) {
        break missingId;
      }

      id = R.id.mobile_empty_library;
      TextView mobileEmptyLibrary = ViewBindings.findChildViewById(rootView, id);
      if (mobileEmptyLibrary == null) {
        break missingId;
      }

      id = R.id.nav_view_categories;
      NavigationView navViewCategories = ViewBindings.findChildViewById(rootView, id);
      if (navViewCategories == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rv_categories;
      RecyclerView rvCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvCategories == null) {
        break missingId;
      }

      id = R.id.rv_tv_shows;
      RecyclerView rvTvShows = ViewBindings.findChildViewById(rootView, id);
      if (rvTvShows == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as drawerLayout, which keeps the two
      // fields identical.
      return new FragmentTvShowsMobileBinding((DrawerLayout) rootView, drawerLayout, fabFilter,
          mobileEmptyLibrary, navViewCategories, progressBar, rvCategories, rvTvShows);
    }
    // getResourceName gives the full "package:id/entry" form, so a missing progress bar is
    // reported ending in id/progress_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
