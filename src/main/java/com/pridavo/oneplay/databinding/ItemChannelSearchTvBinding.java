/*
 * Holds typed references to six views of the item_channel_search_tv layout: two FrameLayout
 * containers, a LinearLayout, an ImageView and two TextViews. inflate builds the layout,
 * optionally adds it to a parent, and hands the root to bind. bind finds each child by ID and
 * either returns a complete binding or throws a NullPointerException naming the first ID not
 * found. The root itself is never looked up; it is cast to FrameLayout.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemChannelSearchTvBinding implements ViewBinding {
  /**
   * The view bind received, cast to FrameLayout; cardContainer and logoContainer are separate
   * FrameLayouts found beneath it, not this one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout cardContainer;

  @NonNull
  public final ImageView ivChannelLogo;

  @NonNull
  public final FrameLayout logoContainer;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final TextView tvChannelName;

  @NonNull
  public final TextView tvEpgInfo;

  private ItemChannelSearchTvBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout cardContainer, @NonNull ImageView ivChannelLogo,
      @NonNull FrameLayout logoContainer, @NonNull LinearLayout titleContainer,
      @NonNull TextView tvChannelName, @NonNull TextView tvEpgInfo) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.ivChannelLogo = ivChannelLogo;
    this.logoContainer = logoContainer;
    this.titleContainer = titleContainer;
    this.tvChannelName = tvChannelName;
    this.tvEpgInfo = tvEpgInfo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChannelSearchTvBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with no parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChannelSearchTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; when attachToParent is true, addView does it, and a null parent
    // then throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_channel_search_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChannelSearchTvBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, on a break, it names the view that was missing.
    int id;
    missingId: {
      id = R.id.card_container;
      FrameLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.iv_channel_logo;
      ImageView ivChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivChannelLogo == null) {
        break missingId;
      }

      id = R.id.logo_container;
      FrameLayout logoContainer = ViewBindings.findChildViewById(rootView, id);
      if (logoContainer == null) {
        break missingId;
      }

      id = R.id.title_container;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.tv_channel_name;
      TextView tvChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelName == null) {
        break missingId;
      }

      id = R.id.tv_epg_info;
      TextView tvEpgInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvEpgInfo == null) {
        break missingId;
      }

      // All six lookups succeeded; a root that is not a FrameLayout fails here with
      // ClassCastException.
      return new ItemChannelSearchTvBinding((FrameLayout) rootView, cardContainer, ivChannelLogo,
          logoContainer, titleContainer, tvChannelName, tvEpgInfo);
    }
    // getResourceName turns the numeric ID into a readable name; if tv_epg_info is the only
    // missing view, the message names it after the five earlier lookups pass.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
