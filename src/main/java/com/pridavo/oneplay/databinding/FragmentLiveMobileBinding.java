/*
 * Binds fragment_live_mobile, whose root is a DrawerLayout, to typed fields: the drawer itself and
 * eight views found below it. bind takes the root itself as drawerLayout and looks up the rest by
 * ID, throwing NullPointerException that names the first one missing. The inflate methods inflate
 * the layout and delegate to bind.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.pridavo.oneplay.R;

public final class FragmentLiveMobileBinding implements ViewBinding {
  /**
   * The view given to bind, cast to DrawerLayout; getRoot returns it.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Refers to the same object as rootView, because bind passes the root for both.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final FloatingActionButton fabFilter;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final NavigationView navViewCategories;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvCategories;

  @NonNull
  public final RecyclerView rvChannels;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Private; bind is the only caller, after all eight looked-up children have passed their null
   * checks.
   */
  private FragmentLiveMobileBinding(@NonNull DrawerLayout rootView,
      @NonNull DrawerLayout drawerLayout, @NonNull LinearLayout emptyState,
      @NonNull FloatingActionButton fabFilter, @NonNull FrameLayout loadingContainer,
      @NonNull NavigationView navViewCategories, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvCategories, @NonNull RecyclerView rvChannels,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.emptyState = emptyState;
    this.fabFilter = fabFilter;
    this.loadingContainer = loadingContainer;
    this.navViewCategories = navViewCategories;
    this.progressBar = progressBar;
    this.rvCategories = rvCategories;
    this.rvChannels = rvChannels;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLiveMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the view itself; the root is added to parent afterwards only when
   * attachToParent is true, and parent must then be non-null.
   */
  @NonNull
  public static FragmentLiveMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_live_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Because findChildViewById searches only below rootView, the root DrawerLayout is taken by
   * casting rootView, not by lookup. That cast runs before any lookup, so a root of another type
   * fails with ClassCastException before any child is checked.
   */
  @NonNull
  public static FragmentLiveMobileBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    DrawerLayout drawerLayout = (DrawerLayout) rootView;

    int id;

    // On a failed check, the break leaves id set to the ID just tried and skips the return, so
    // control reaches the throw below.
    missingId: {
      id = R.id.empty_state;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.fab_filter;
      FloatingActionButton fabFilter = ViewBindings.findChildViewById(rootView, id);
      if (fabFilter == null) {
        break missingId;
      }

      id = R.id.loading_container;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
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

      id = R.id.rv_channels;
      RecyclerView rvChannels = ViewBindings.findChildViewById(rootView, id);
      if (rvChannels == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // rootView is cast again here, and that cast is the same object already held in
      // drawerLayout.
      return new FragmentLiveMobileBinding((DrawerLayout) rootView, drawerLayout, emptyState,
          fabFilter, loadingContainer, navViewCategories, progressBar, rvCategories, rvChannels,
          swipeRefresh);
    }
    // Example: if the first four lookups succeed but progress_bar is absent, id is
    // R.id.progress_bar, and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
