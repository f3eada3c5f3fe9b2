/*
 * Binds one cell of the item_multiscreen_cell layout: a FrameLayout root holding an ExoPlayer
 * PlayerView, a channel logo, a channel name, an info LinearLayout and a plain View named as a
 * selection border. Callers get an instance only through inflate or bind. bind checks all five
 * children before building it, so every public field refers to a view found under this root.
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

import com.google.android.exoplayer2.ui.PlayerView;
import com.pridavo.oneplay.R;

public final class ItemMultiscreenCellBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivMultiscreenChannelLogo;

  @NonNull
  public final LinearLayout multiscreenChannelInfo;

  /**
   * Only held here; nothing in this class sets a player on it.
   */
  @NonNull
  public final PlayerView multiscreenPlayerView;

  /**
   * Typed as plain View, so bind accepts any view class under this ID.
   */
  @NonNull
  public final View multiscreenSelectionBorder;

  @NonNull
  public final TextView tvMultiscreenChannelName;

  private ItemMultiscreenCellBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivMultiscreenChannelLogo,
      @NonNull LinearLayout multiscreenChannelInfo, @NonNull PlayerView multiscreenPlayerView,
      @NonNull View multiscreenSelectionBorder, @NonNull TextView tvMultiscreenChannelName) {
    this.rootView = rootView;
    this.ivMultiscreenChannelLogo = ivMultiscreenChannelLogo;
    this.multiscreenChannelInfo = multiscreenChannelInfo;
    this.multiscreenPlayerView = multiscreenPlayerView;
    this.multiscreenSelectionBorder = multiscreenSelectionBorder;
    this.tvMultiscreenChannelName = tvMultiscreenChannelName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultiscreenCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMultiscreenCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attaching is a separate step, so the same path
    // serves both flag values.
    View root = inflater.inflate(R.layout.item_multiscreen_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMultiscreenCellBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Each of the five lookups sets id before searching, so whichever returns null first is the
    // one named. With only multiscreen_player_view missing, the logo and info lookups succeed, the
    // break fires on the third, and the border and name are never searched.
    missingId: {
      id = R.id.iv_multiscreen_channel_logo;
      ImageView ivMultiscreenChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivMultiscreenChannelLogo == null) {
        break missingId;
      }

      id = R.id.multiscreen_channel_info;
      LinearLayout multiscreenChannelInfo = ViewBindings.findChildViewById(rootView, id);
      if (multiscreenChannelInfo == null) {
        break missingId;
      }

      id = R.id.multiscreen_player_view;
      PlayerView multiscreenPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (multiscreenPlayerView == null) {
        break missingId;
      }

      id = R.id.multiscreen_selection_border;
      View multiscreenSelectionBorder = ViewBindings.findChildViewById(rootView, id);
      if (multiscreenSelectionBorder == null) {
        break missingId;
      }

      id = R.id.tv_multiscreen_channel_name;
      TextView tvMultiscreenChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvMultiscreenChannelName == null) {
        break missingId;
      }

      // Casting to FrameLayout matches getRoot's return type and requires the inflated root to be
      // one.
      return new ItemMultiscreenCellBinding((FrameLayout) rootView, ivMultiscreenChannelLogo,
          multiscreenChannelInfo, multiscreenPlayerView, multiscreenSelectionBorder,
          tvMultiscreenChannelName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
