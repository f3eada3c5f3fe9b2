/*
 * Binds fragment_live_tv, whose root is a DrawerLayout, to typed fields for the drawer, four views
 * found below it, and the included loading layout wrapped in its own binding. bind checks each
 * child by ID in a fixed order and throws NullPointerException naming the first one absent. The
 * inflate methods inflate the layout and then delegate to bind.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class FragmentLiveTvBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final LinearLayout categoriesDrawer;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout epgContainer;

  /**
   * Holds the LayoutIsLoadingTvBinding built from the view found under is_loading, not the raw
   * view.
   */
  @NonNull
  public final LayoutIsLoadingTvBinding isLoading;

  @NonNull
  public final LinearLayout loadingMoreIndicator;

  @NonNull
  public final RecyclerView rvCategories;

  /**
   * Private so that only bind, after its checks, creates instances.
   */
  private FragmentLiveTvBinding(@NonNull DrawerLayout rootView,
      @NonNull LinearLayout categoriesDrawer, @NonNull DrawerLayout drawerLayout,
      @NonNull FrameLayout epgContainer, @NonNull LayoutIsLoadingTvBinding isLoading,
      @NonNull LinearLayout loadingMoreIndicator, @NonNull RecyclerView rvCategories) {
    this.rootView = rootView;
    this.categoriesDrawer = categoriesDrawer;
    this.drawerLayout = drawerLayout;
    this.epgContainer = epgContainer;
    this.isLoading = isLoading;
    this.loadingMoreIndicator = loadingMoreIndicator;
    this.rvCategories = rvCategories;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLiveTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLiveTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here even when a parent is given, so root is the inflated DrawerLayout
    // and not the parent.
    View root = inflater.inflate(R.layout.fragment_live_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveTvBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.categories_drawer;
      LinearLayout categoriesDrawer = ViewBindings.findChildViewById(rootView, id);
      if (categoriesDrawer == null) {
        break missingId;
      }

      // The root is cast here rather than searched for. Because this comes after the
      // categories_drawer check, a missing categories_drawer is reported before a wrong root type
      // could raise ClassCastException.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.epg_container;
      FrameLayout epgContainer = ViewBindings.findChildViewById(rootView, id);
      if (epgContainer == null) {
        break missingId;
      }

      // Typed as View, because it is only checked for presence and then wrapped.
      id = R.id.is_loading;
      View isLoading = ViewBindings.findChildViewById(rootView, id);
      if (isLoading == null) {
        break missingId;
      }
      // The wrapped binding, not this view, is what the constructor stores.
      LayoutIsLoadingTvBinding binding_isLoading = LayoutIsLoadingTvBinding.bind(isLoading);

      id = R.id.loading_more_indicator;
      LinearLayout loadingMoreIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingMoreIndicator == null) {
        break missingId;
      }

      id = R.id.rv_categories;
      RecyclerView rvCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvCategories == null) {
        break missingId;
      }

      // The first argument repeats the cast from above, so rootView and drawerLayout hold the same
      // object.
      return new FragmentLiveTvBinding((DrawerLayout) rootView, categoriesDrawer, drawerLayout,
          epgContainer, binding_isLoading, loadingMoreIndicator, rvCategories);
    }
    // Example: if categories_drawer, epg_container and is_loading are found but
    // loading_more_indicator is not, id is R.id.loading_more_indicator, and its full resource name
    // ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
