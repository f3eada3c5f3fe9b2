/*
 * Holds typed references to the views of the fragment_catchup_mobile layout, whose root is a
 * DrawerLayout, so callers can reach its app bar, buttons, lists, refresh container and empty and
 * loading indicators directly. inflate creates the tree and hands it to bind, and bind can also be
 * called on a tree inflated elsewhere. bind checks twelve ids in a fixed order and either returns
 * a complete instance or throws with the name of the first missing id. The root is stored twice,
 * as rootView and as drawerLayout, so both fields point at one object.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pridavo.oneplay.R;

public final class FragmentCatchupMobileBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnDateFilter;

  @NonNull
  public final LinearLayout drawerContent;

  /**
   * Same object as rootView. bind takes it from the root itself rather than looking it up by id.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final FloatingActionButton fabFilter;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvCategories;

  @NonNull
  public final RecyclerView rvChannels;

  @NonNull
  public final RecyclerView rvPrograms;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvToolbarChannelName;

  private FragmentCatchupMobileBinding(@NonNull DrawerLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnDateFilter, @NonNull LinearLayout drawerContent,
      @NonNull DrawerLayout drawerLayout, @NonNull LinearLayout emptyState,
      @NonNull FloatingActionButton fabFilter, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvCategories, @NonNull RecyclerView rvChannels,
      @NonNull RecyclerView rvPrograms, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tvToolbarChannelName) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnBack = btnBack;
    this.btnDateFilter = btnDateFilter;
    this.drawerContent = drawerContent;
    this.drawerLayout = drawerLayout;
    this.emptyState = emptyState;
    this.fabFilter = fabFilter;
    this.progressBar = progressBar;
    this.rvCategories = rvCategories;
    this.rvChannels = rvChannels;
    this.rvPrograms = rvPrograms;
    this.swipeRefresh = swipeRefresh;
    this.tvToolbarChannelName = tvToolbarChannelName;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCatchupMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCatchupMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, because attachToRoot is false. The view is
    // added below only when attachToParent is set, and bind runs on the same root in both cases.
    View root = inflater.inflate(R.layout.fragment_catchup_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCatchupMobileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step records its id before the lookup, so a break leaves id holding the id that failed.
    // Lookups run top to bottom, so if app_bar and rv_programs are both absent, only app_bar is
    // reported.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_date_filter;
      ImageButton btnDateFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnDateFilter == null) {
        break missingId;
      }

      id = R.id.drawer_content;
      LinearLayout drawerContent = ViewBindings.findChildViewById(rootView, id);
      if (drawerContent == null) {
        break missingId;
      }

      // There is no lookup and no null check here, because the root itself is the drawer. A root
      // that is not a DrawerLayout fails with a ClassCastException at this line, before the
      // remaining lookups run.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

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

      id = R.id.rv_programs;
      RecyclerView rvPrograms = ViewBindings.findChildViewById(rootView, id);
      if (rvPrograms == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tv_toolbar_channel_name;
      TextView tvToolbarChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvToolbarChannelName == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as drawerLayout. The three
      // RecyclerViews and the two ImageButtons share types, so their order must follow the
      // constructor exactly or views would land in the wrong fields.
      return new FragmentCatchupMobileBinding((DrawerLayout) rootView, appBar, btnBack,
          btnDateFilter, drawerContent, drawerLayout, emptyState, fabFilter, progressBar,
          rvCategories, rvChannels, rvPrograms, swipeRefresh, tvToolbarChannelName);
    }
    // id still holds the value set just before the failed lookup, so the message names that view's
    // resource, such as one ending in id/btn_back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
