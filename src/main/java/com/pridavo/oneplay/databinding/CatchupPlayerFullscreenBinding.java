/*
 * Binds the fullscreen catch-up layout: an ExoPlayer PlayerView and a LinearLayout loading
 * indicator inside a FrameLayout root. inflate leads to bind, which requires both views and throws
 * a NullPointerException naming the first one it cannot find.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.pridavo.oneplay.R;

public final class CatchupPlayerFullscreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout loadingIndicator;

  @NonNull
  public final PlayerView playerView;

  /**
   * Private; bind calls it only after both child lookups return non-null.
   */
  private CatchupPlayerFullscreenBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout loadingIndicator, @NonNull PlayerView playerView) {
    this.rootView = rootView;
    this.loadingIndicator = loadingIndicator;
    this.playerView = playerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatchupPlayerFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatchupPlayerFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned view is this layout's root; attaching is
    // handled just below.
    View root = inflater.inflate(R.layout.catchup_player_fullscreen, parent, false);
    // With attachToParent true and a null parent, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatchupPlayerFullscreenBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The loading indicator is checked first, so if both views are absent, the message names
    // loading_indicator.
    missingId: {
      id = R.id.loading_indicator;
      LinearLayout loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws a ClassCastException.
      return new CatchupPlayerFullscreenBinding((FrameLayout) rootView, loadingIndicator,
          playerView);
    }
    // id holds the failed lookup, so a missing player view gives a name ending in
    // ":id/player_view".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
