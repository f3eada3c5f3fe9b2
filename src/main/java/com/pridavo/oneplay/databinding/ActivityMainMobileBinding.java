/*
 * Binds the views of the activity_main_mobile layout. inflate builds the layout and passes its
 * root to bind, which looks up each required child by id in order. When a child is missing, bind
 * throws with the resource name of the first missing one; otherwise it returns an object holding
 * the root ConstraintLayout and eight child views.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ActivityMainMobileBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, and typed as ConstraintLayout because bind casts the root to it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout topHeader;

  @NonNull
  public final LinearLayout providerInfoContainer;

  @NonNull
  public final ImageView ivProviderIcon;

  @NonNull
  public final TextView tvProviderName;

  @NonNull
  public final ImageButton btnSearch;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final FragmentContainerView navHostFragmentMobile;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private ActivityMainMobileBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout topHeader, @NonNull LinearLayout providerInfoContainer, @NonNull ImageView ivProviderIcon, @NonNull TextView tvProviderName, @NonNull ImageButton btnSearch, @NonNull ImageButton btnSettings, @NonNull FragmentContainerView navHostFragmentMobile, @NonNull BottomNavigationView bottomNavigation) {
    this.rootView = rootView;
    this.topHeader = topHeader;
    this.providerInfoContainer = providerInfoContainer;
    this.ivProviderIcon = ivProviderIcon;
    this.tvProviderName = tvProviderName;
    this.btnSearch = btnSearch;
    this.btnSettings = btnSettings;
    this.navHostFragmentMobile = navHostFragmentMobile;
    this.bottomNavigation = bottomNavigation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, inflate returns the layout's own root rather than the parent,
    // which is the view bind needs; the parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_main_mobile, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainMobileBinding bind(@NonNull View rootView) {
    // Holds the id of the last lookup, so after a break it names the view that was not found.
    int id;
    // Each break leaves this labelled block, skips the return and reaches the throw below.
    missingId: {
      id = R.id.top_header;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself.
      LinearLayout topHeader = ViewBindings.findChildViewById(rootView, id);
      if (topHeader == null) {
        break missingId;
      }

      id = R.id.provider_info_container;
      LinearLayout providerInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (providerInfoContainer == null) {
        break missingId;
      }

      id = R.id.iv_provider_icon;
      ImageView ivProviderIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivProviderIcon == null) {
        break missingId;
      }

      id = R.id.tv_provider_name;
      TextView tvProviderName = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderName == null) {
        break missingId;
      }

      id = R.id.btn_search;
      ImageButton btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.nav_host_fragment_mobile;
      FragmentContainerView navHostFragmentMobile = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragmentMobile == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ActivityMainMobileBinding((ConstraintLayout) rootView, topHeader, providerInfoContainer, ivProviderIcon, tvProviderName, btnSearch, btnSettings, navHostFragmentMobile, bottomNavigation);
    }
    // getResourceName gives the full package:id/entry name, for example ending in
    // id/bottom_navigation when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
