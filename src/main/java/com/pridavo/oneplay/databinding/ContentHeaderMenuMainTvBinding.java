/*
 * Binds the content_header_menu_main_tv layout, whose root is a NavigationSlideHeaderView. bind
 * looks up three required children by id and also exposes the root a second time as
 * navigationSlideHeader, so rootView and that field are the same object. Both inflate methods feed
 * the inflated root to bind. A missing child makes bind throw with that child's resource name.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.navigation.widget.NavigationSlideHeaderView;
import com.pridavo.oneplay.R;

/**
 * Wraps one header tree. getRoot and navigationSlideHeader both reach its root view.
 */
public final class ContentHeaderMenuMainTvBinding implements ViewBinding {
  @NonNull
  private final NavigationSlideHeaderView rootView;

  @NonNull
  public final ImageView ivNavigationHeaderIcon;

  @NonNull
  public final NavigationSlideHeaderView navigationSlideHeader;

  @NonNull
  public final TextView tvNavigationHeaderSubtitle;

  @NonNull
  public final TextView tvNavigationHeaderTitle;

  /**
   * Reached only from bind, after all three child lookups have succeeded.
   */
  private ContentHeaderMenuMainTvBinding(@NonNull NavigationSlideHeaderView rootView,
      @NonNull ImageView ivNavigationHeaderIcon,
      @NonNull NavigationSlideHeaderView navigationSlideHeader,
      @NonNull TextView tvNavigationHeaderSubtitle, @NonNull TextView tvNavigationHeaderTitle) {
    this.rootView = rootView;
    this.ivNavigationHeaderIcon = ivNavigationHeaderIcon;
    this.navigationSlideHeader = navigationSlideHeader;
    this.tvNavigationHeaderSubtitle = tvNavigationHeaderSubtitle;
    this.tvNavigationHeaderTitle = tvNavigationHeaderTitle;
  }

  @Override
  @NonNull
  public NavigationSlideHeaderView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentHeaderMenuMainTvBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root with no parent layout params, which the caller then attaches.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentHeaderMenuMainTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false yields parent-based layout params but
    // returns the header root itself. A true flag then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.content_header_menu_main_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentHeaderMenuMainTvBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The block returns on success. Any break sends control to the throw, with id set to the child
    // that was not found.
    missingId: {
      id = R.id.iv_navigation_header_icon;
      ImageView ivNavigationHeaderIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivNavigationHeaderIcon == null) {
        break missingId;
      }

      // The root is the header view itself, so it is cast instead of looked up and no id is
      // checked for it. A root of another class fails here with ClassCastException.
      NavigationSlideHeaderView navigationSlideHeader = (NavigationSlideHeaderView) rootView;

      id = R.id.tv_navigation_header_subtitle;
      TextView tvNavigationHeaderSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNavigationHeaderSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_navigation_header_title;
      TextView tvNavigationHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNavigationHeaderTitle == null) {
        break missingId;
      }

      // The same root object is passed twice, once as rootView and once as navigationSlideHeader.
      return new ContentHeaderMenuMainTvBinding((NavigationSlideHeaderView) rootView,
          ivNavigationHeaderIcon, navigationSlideHeader, tvNavigationHeaderSubtitle,
          tvNavigationHeaderTitle);
    }
    // If, for example, only the title is missing, the name ending in id/tv_navigation_header_title
    // is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
