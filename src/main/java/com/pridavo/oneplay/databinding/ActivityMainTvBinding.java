/*
 * Binds the views of the activity_main_tv layout, which are its root FrameLayout, a
 * FragmentContainerView and a NavigationSlideView. inflate builds the layout and passes its root
 * to bind, which looks up both children by id. If either is missing, bind throws with the resource
 * name of the first one not found.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.navigation.widget.NavigationSlideView;
import com.pridavo.oneplay.R;

public final class ActivityMainTvBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final NavigationSlideView navigationSlideView;

  /**
   * Private, so instances come only from bind, after both views have been found.
   */
  private ActivityMainTvBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView navHostFragment,
      @NonNull NavigationSlideView navigationSlideView) {
    this.rootView = rootView;
    this.navHostFragment = navHostFragment;
    this.navigationSlideView = navigationSlideView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, the returned view is the layout's own root; it is added to
    // the parent by hand only when asked, and a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.activity_main_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainTvBinding bind(@NonNull View rootView) {
    // After a break, id names the lookup that failed.
    int id;
    missingId: {
      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      id = R.id.navigation_slide_view;
      NavigationSlideView navigationSlideView = ViewBindings.findChildViewById(rootView, id);
      if (navigationSlideView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; any other root type throws
      // ClassCastException.
      return new ActivityMainTvBinding((FrameLayout) rootView, navHostFragment, navigationSlideView);
    }
    // getResourceName turns the failed id into its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
