/*
 * Binds the catch-up playback controls layout: play/pause, seek-backward and seek-forward buttons,
 * a SeekBar for progress, and text views for the current and total time. bind finds each child by
 * id in a fixed order and builds the binding only if all six are found. The FrameLayout root is
 * exposed twice, as getRoot and as catchupControlsRoot, with no lookup for the latter.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class CatchupPlayerControlsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageButton btnSeekBackward;

  @NonNull
  public final ImageButton btnSeekForward;

  /**
   * This is the root view itself, so it is the same object that getRoot returns.
   */
  @NonNull
  public final FrameLayout catchupControlsRoot;

  @NonNull
  public final SeekBar progressBar;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private CatchupPlayerControlsBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnSeekBackward,
      @NonNull ImageButton btnSeekForward, @NonNull FrameLayout catchupControlsRoot,
      @NonNull SeekBar progressBar, @NonNull TextView tvCurrentTime, @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.btnPlayPause = btnPlayPause;
    this.btnSeekBackward = btnSeekBackward;
    this.btnSeekForward = btnSeekForward;
    this.catchupControlsRoot = catchupControlsRoot;
    this.progressBar = progressBar;
    this.tvCurrentTime = tvCurrentTime;
    this.tvTotalTime = tvTotalTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CatchupPlayerControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatchupPlayerControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so that inflate returns this layout's root, which bind needs; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.catchup_player_controls, parent, false);
    // Requires a non-null parent whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatchupPlayerControlsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break from any lookup skips the return and falls through to building the error message.
    missingId: {
      id = R.id.btn_play_pause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_seek_backward;
      ImageButton btnSeekBackward = ViewBindings.findChildViewById(rootView, id);
      if (btnSeekBackward == null) {
        break missingId;
      }

      id = R.id.btn_seek_forward;
      ImageButton btnSeekForward = ViewBindings.findChildViewById(rootView, id);
      if (btnSeekForward == null) {
        break missingId;
      }

      // No lookup is done, so id still holds btn_seek_forward; a root that is not a FrameLayout
      // throws a ClassCastException here, before progress_bar is checked.
      FrameLayout catchupControlsRoot = (FrameLayout) rootView;

      // A SeekBar must carry this id, because the found view is returned as a SeekBar.
      id = R.id.progress_bar;
      SeekBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // Passes the same root object twice: once as rootView and once as catchupControlsRoot.
      return new CatchupPlayerControlsBinding((FrameLayout) rootView, btnPlayPause, btnSeekBackward,
          btnSeekForward, catchupControlsRoot, progressBar, tvCurrentTime, tvTotalTime);
    }
    // Reports the first missing id in lookup order, for example
    // "com.pridavo.oneplay:id/btn_seek_forward".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
