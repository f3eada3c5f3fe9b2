/*
 * Binds the channel preview layout: an ExoPlayer PlayerView, a text view for an adult-content
 * message, and two overlay views stacked in a FrameLayout root. bind requires all four children
 * and checks them in a fixed order. It builds the binding only when each lookup succeeds;
 * otherwise it throws with the name of the first missing id.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.pridavo.oneplay.R;

public final class ChannelPreviewLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView adultContentMessage;

  /**
   * Typed as a plain View, so any widget with this id passes the lookup, and callers get only View
   * methods.
   */
  @NonNull
  public final View blurOverlay;

  /**
   * Also a plain View, so the layout can use any view type for this id.
   */
  @NonNull
  public final View overlayView;

  @NonNull
  public final PlayerView playerView;

  /**
   * Private; bind builds instances only after all four lookups succeed.
   */
  private ChannelPreviewLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView adultContentMessage, @NonNull View blurOverlay, @NonNull View overlayView,
      @NonNull PlayerView playerView) {
    this.rootView = rootView;
    this.adultContentMessage = adultContentMessage;
    this.blurOverlay = blurOverlay;
    this.overlayView = overlayView;
    this.playerView = playerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelPreviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as this layout's root; the parent, if any, only supplies
    // layout params.
    View root = inflater.inflate(R.layout.channel_preview_layout, parent, false);
    // Needs a non-null parent when attachToParent is true; otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelPreviewLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out to the throw, so a partial binding is never returned.
    missingId: {
      id = R.id.adult_content_message;
      TextView adultContentMessage = ViewBindings.findChildViewById(rootView, id);
      if (adultContentMessage == null) {
        break missingId;
      }

      id = R.id.blur_overlay;
      View blurOverlay = ViewBindings.findChildViewById(rootView, id);
      if (blurOverlay == null) {
        break missingId;
      }

      id = R.id.overlay_view;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; a different root type throws a ClassCastException.
      return new ChannelPreviewLayoutBinding((FrameLayout) rootView, adultContentMessage,
          blurOverlay, overlayView, playerView);
    }
    // The message names the first missing view in lookup order; for example, a layout without
    // blur_overlay and player_view reports only blur_overlay.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
