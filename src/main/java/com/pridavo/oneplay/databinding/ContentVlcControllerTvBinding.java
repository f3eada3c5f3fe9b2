/*
 * Holds typed, non-null references to the views of content_vlc_controller_tv, a playback control
 * overlay. It has a background view, title and subtitle texts, and aspect-ratio, external-player,
 * settings, rewind, play and forward controls bound as ImageViews. It also has a bottom bar with
 * position, duration, a separator and a seek bar. Both inflate overloads end in bind, which finds
 * each child by id before the private constructor runs. The root fills both rootView and
 * clVlcController.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ContentVlcControllerTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnVlcAspectRatio;

  @NonNull
  public final ImageView btnVlcExternalPlayer;

  @NonNull
  public final ImageView btnVlcForward;

  @NonNull
  public final ImageView btnVlcPlay;

  @NonNull
  public final ImageView btnVlcRewind;

  @NonNull
  public final ImageView btnVlcSettings;

  /**
   * Same object as rootView; bind fills it by casting the root, since findChildViewById skips the
   * root.
   */
  @NonNull
  public final ConstraintLayout clVlcController;

  @NonNull
  public final TextView tvTimeSeparator;

  @NonNull
  public final TextView tvVlcSubtitle;

  @NonNull
  public final TextView tvVlcTitle;

  @NonNull
  public final ConstraintLayout vlcBottomBar;

  /**
   * Plain View; only View methods are reachable on it without a cast.
   */
  @NonNull
  public final View vlcControlsBackground;

  @NonNull
  public final TextView vlcDuration;

  @NonNull
  public final TextView vlcPosition;

  @NonNull
  public final SeekBar vlcProgress;

  /**
   * Private; bind is its only caller and checks every argument first.
   */
  private ContentVlcControllerTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnVlcAspectRatio, @NonNull ImageView btnVlcExternalPlayer,
      @NonNull ImageView btnVlcForward, @NonNull ImageView btnVlcPlay, @NonNull ImageView btnVlcRewind,
      @NonNull ImageView btnVlcSettings, @NonNull ConstraintLayout clVlcController,
      @NonNull TextView tvTimeSeparator, @NonNull TextView tvVlcSubtitle,
      @NonNull TextView tvVlcTitle, @NonNull ConstraintLayout vlcBottomBar,
      @NonNull View vlcControlsBackground, @NonNull TextView vlcDuration,
      @NonNull TextView vlcPosition, @NonNull SeekBar vlcProgress) {
    this.rootView = rootView;
    this.btnVlcAspectRatio = btnVlcAspectRatio;
    this.btnVlcExternalPlayer = btnVlcExternalPlayer;
    this.btnVlcForward = btnVlcForward;
    this.btnVlcPlay = btnVlcPlay;
    this.btnVlcRewind = btnVlcRewind;
    this.btnVlcSettings = btnVlcSettings;
    this.clVlcController = clVlcController;
    this.tvTimeSeparator = tvTimeSeparator;
    this.tvVlcSubtitle = tvVlcSubtitle;
    this.tvVlcTitle = tvVlcTitle;
    this.vlcBottomBar = vlcBottomBar;
    this.vlcControlsBackground = vlcControlsBackground;
    this.vlcDuration = vlcDuration;
    this.vlcPosition = vlcPosition;
    this.vlcProgress = vlcProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentVlcControllerTvBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without parent LayoutParams; the caller must attach the
    // returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentVlcControllerTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root, which bind can cast, while
    // the parent still supplies LayoutParams.
    View root = inflater.inflate(R.layout.content_vlc_controller_tv, parent, false);
    // Requires a non-null parent; otherwise addView is called on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout containing each required id below it; lookups run in the
   * order written and stop at the first id not found.
   */
  @NonNull
  public static ContentVlcControllerTvBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id so it can be reported.
    int id;
    // Control reaches the end of this block only through a break, since the last statement inside
    // returns.
    missingId: {
      id = R.id.btn_vlc_aspect_ratio;
      // Returns null when no descendant has the id; a view of a different type with this id throws
      // ClassCastException at this assignment instead.
      ImageView btnVlcAspectRatio = ViewBindings.findChildViewById(rootView, id);
      if (btnVlcAspectRatio == null) {
        break missingId;
      }

      id = R.id.btn_vlc_external_player;
      ImageView btnVlcExternalPlayer = ViewBindings.findChildViewById(rootView, id);
      if (btnVlcExternalPlayer == null) {
        break missingId;
      }

      id = R.id.btn_vlc_forward;
      ImageView btnVlcForward = ViewBindings.findChildViewById(rootView, id);
      if (btnVlcForward == null) {
        break missingId;
      }

      id = R.id.btn_vlc_play;
      ImageView btnVlcPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnVlcPlay == null) {
        break missingId;
      }

      id = R.id.btn_vlc_rewind;
      ImageView btnVlcRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnVlcRewind == null) {
        break missingId;
      }

      id = R.id.btn_vlc_settings;
      ImageView btnVlcSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnVlcSettings == null) {
        break missingId;
      }

      // No lookup and no change to id; a root of another type throws ClassCastException here,
      // after the six button lookups and before tv_time_separator.
      ConstraintLayout clVlcController = (ConstraintLayout) rootView;

      id = R.id.tv_time_separator;
      TextView tvTimeSeparator = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeSeparator == null) {
        break missingId;
      }

      id = R.id.tv_vlc_subtitle;
      TextView tvVlcSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVlcSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_vlc_title;
      TextView tvVlcTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVlcTitle == null) {
        break missingId;
      }

      id = R.id.vlc_bottom_bar;
      ConstraintLayout vlcBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (vlcBottomBar == null) {
        break missingId;
      }

      id = R.id.vlc_controls_background;
      View vlcControlsBackground = ViewBindings.findChildViewById(rootView, id);
      if (vlcControlsBackground == null) {
        break missingId;
      }

      id = R.id.vlc_duration;
      TextView vlcDuration = ViewBindings.findChildViewById(rootView, id);
      if (vlcDuration == null) {
        break missingId;
      }

      id = R.id.vlc_position;
      TextView vlcPosition = ViewBindings.findChildViewById(rootView, id);
      if (vlcPosition == null) {
        break missingId;
      }

      id = R.id.vlc_progress;
      SeekBar vlcProgress = ViewBindings.findChildViewById(rootView, id);
      if (vlcProgress == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; rootView is cast again, giving the same object
      // clVlcController holds.
      return new ContentVlcControllerTvBinding((ConstraintLayout) rootView, btnVlcAspectRatio,
          btnVlcExternalPlayer, btnVlcForward, btnVlcPlay, btnVlcRewind, btnVlcSettings,
          clVlcController, tvTimeSeparator, tvVlcSubtitle, tvVlcTitle, vlcBottomBar,
          vlcControlsBackground, vlcDuration, vlcPosition, vlcProgress);
    }
    // Example: if tv_vlc_subtitle is absent, the button lookups, root cast and tv_time_separator
    // succeed, id is R.id.tv_vlc_subtitle, and the message names it in package:id/tv_vlc_subtitle
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers get a complete binding or this exception, never a partial object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
