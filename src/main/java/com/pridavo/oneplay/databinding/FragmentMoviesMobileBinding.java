/*
 * Maps the mobile movie library layout to typed fields. Its root is a DrawerLayout holding a
 * navigation view, two RecyclerViews, a filter button, a progress bar and a text view. inflate
 * inflates R.layout.fragment_movies_mobile and hands the root to bind. bind reads the root itself
 * as drawerLayout with no lookup, then finds six child views in order. The first missing child
 * aborts bind with a NullPointerException naming its resource.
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

public final class FragmentMoviesMobileBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Refers to the same object as rootView, since bind takes it from the root rather than from a
   * child lookup.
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
  public final RecyclerView rvMovies;

  private FragmentMoviesMobileBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout, @NonNull FloatingActionButton fabFilter,
      @NonNull TextView mobileEmptyLibrary, @NonNull NavigationView navViewCategories,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvCategories,
      @NonNull RecyclerView rvMovies) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.fabFilter = fabFilter;
    this.mobileEmptyLibrary = mobileEmptyLibrary;
    this.navViewCategories = navViewCategories;
    this.progressBar = progressBar;
    this.rvCategories = rvCategories;
    this.rvMovies = rvMovies;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMoviesMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMoviesMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; when attachToParent is true the root is added with addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_movies_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMoviesMobileBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a DrawerLayout throws
      // ClassCastException at once. The other two bindings here check their children first.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.fab_filter;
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

      // The lookup is confined to this root's descendants, so the same progress_bar id used by the
      // movie detail layout does not clash.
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

      id = R.id.rv_movies;
      RecyclerView rvMovies = ViewBindings.findChildViewById(rootView, id);
      if (rvMovies == null) {
        break missingId;
      }

      // rootView is cast a second time here, so both fields receive the same DrawerLayout.
      return new FragmentMoviesMobileBinding((DrawerLayout) rootView, drawerLayout, fabFilter,
          mobileEmptyLibrary, navViewCategories, progressBar, rvCategories, rvMovies);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
