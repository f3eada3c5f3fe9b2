/*
 * Holds typed, non-null references to the views of content_vlc_controller_mobile, a playback
 * control overlay. It has top and bottom gradients, a title, and back, lock, unlock,
 * picture-in-picture, aspect-ratio and settings buttons. It also has rewind, play/pause and
 * forward buttons and a bottom area with position and duration texts, a separator and a seek bar.
 * Both inflate overloads end in bind, which finds each child by id and only then calls the private
 * constructor. The root is stored twice, as rootView and as clVlcController, so both fields name
 * the same ConstraintLayout.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ContentVlcControllerMobileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View bottomGradient;

  @NonNull
  public final ImageButton btnVlcAspectRatio;

  @NonNull
  public final ImageButton btnVlcBack;

  @NonNull
  public final ImageButton btnVlcForward;

  @NonNull
  public final ImageButton btnVlcLock;

  @NonNull
  public final ImageButton btnVlcPip;

  @NonNull
  public final ImageButton btnVlcPlayPause;

  @NonNull
  public final ImageButton btnVlcRewind;

  @NonNull
  public final ImageButton btnVlcSettings;

  @NonNull
  public final ImageButton btnVlcUnlock;

  /**
   * Not looked up: bind assigns it by casting the root, because findChildViewById never returns
   * the root itself.
   */
  @NonNull
  public final ConstraintLayout clVlcController;

  @NonNull
  public final View topGradient;

  @NonNull
  public final TextView tvTimeSeparator;

  @NonNull
  public final TextView tvVlcTitle;

  /**
   * A nested ConstraintLayout; lookups search every level below the root, so a view nested in a
   * container like this is still found from rootView.
   */
  @NonNull
  public final ConstraintLayout vlcBottomControls;

  @NonNull
  public final TextView vlcDuration;

  @NonNull
  public final TextView vlcPosition;

  @NonNull
  public final SeekBar vlcProgress;

  /**
   * Private; bind is the only caller and passes the root twice, as rootView and clVlcController.
   */
  private ContentVlcControllerMobileBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomGradient, @NonNull ImageButton btnVlcAspectRatio,
      @NonNull ImageButton btnVlcBack, @NonNull ImageButton btnVlcForward,
      @NonNull ImageButton btnVlcLock, @NonNull ImageButton btnVlcPip,
      @NonNull ImageButton btnVlcPlayPause, @NonNull ImageButton btnVlcRewind,
      @NonNull ImageButton btnVlcSettings, @NonNull ImageButton btnVlcUnlock,
      @NonNull ConstraintLayout clVlcController, @NonNull View topGradient,
      @NonNull TextView tvTimeSeparator, @NonNull TextView tvVlcTitle,
      @NonNull ConstraintLayout vlcBottomControls, @NonNull TextView vlcDuration,
      @NonNull TextView vlcPosition, @NonNull SeekBar vlcProgress) {
    this.rootView = rootView;
    this.bottomGradient = bottomGradient;
    this.btnVlcAspectRatio = btnVlcAspectRatio;
    this.btnVlcBack = btnVlcBack;
    this.btnVlcForward = btnVlcForward;
    this.btnVlcLock = btnVlcLock;
    this.btnVlcPip = btnVlcPip;
    this.btnVlcPlayPause = btnVlcPlayPause;
    this.btnVlcRewind = btnVlcRewind;
    this.btnVlcSettings = btnVlcSettings;
    this.btnVlcUnlock = btnVlcUnlock;
    this.clVlcController = clVlcController;
    this.topGradient = topGradient;
    this.tvTimeSeparator = tvTimeSeparator;
    this.tvVlcTitle = tvVlcTitle;
    this.vlcBottomControls = vlcBottomControls;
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
  public static ContentVlcControllerMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes get no LayoutParams and the
    // caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentVlcControllerMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the controller root itself, which bind casts; the
    // parent only supplies LayoutParams.
    View root = inflater.inflate(R.layout.content_vlc_controller_mobile, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout holding every required id below it; the first id not found
   * stops the lookups.
   */
  @NonNull
  public static ContentVlcControllerMobileBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id so it can be reported.
    int id;
    missingId: {
      id = R.id.bottom_gradient;
      // Returns null when no descendant of rootView has the id; the root itself is not checked.
      View bottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (bottomGradient == null) {
        break missingId;
      }

      id = R.id.btn_vlc_aspect_ratio;
      ImageButton btnVlcAspectRatio = ViewBindings.findChildViewById(rootView, id);
      if (btnVlcAspectRatio == null) {
        break missingId;
      }

      id = R.id.btn_vlc_back;
      ImageButton btnVlcBack = ViewBindings.findChildViewById(rootView, id);
      if (btnVlcBack == null) {
        break missingId;
      }

      id = R.id.btn_vlc_forward;
      ImageButton btnVlcForward = ViewBindings.findChildViewById(rootView, id);
      if (btnVlcForward == null) {
        break missingId;
      }

      id = R.id.btn_vlc_lock;
      ImageButton btnVlcLock = ViewBindings.findChildViewById(rootView, id);
      if (btnVlcLock == null) {
        break missingId;
      }

      id = R.id.btn_vlc_pip;
      ImageButton btnVlcPip = ViewBindings.findChildViewById(rootView, id);
      if (btnVlcPip == null) {
        break missingId;
      }

      id = R.id.btn_vlc_play_pause;
      ImageButton btnVlcPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnVlcPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_vlc_rewind;
      ImageButton btnVlcRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnVlcRewind == null) {
        break missingId;
      }

      id = R.id.btn_vlc_settings;
      ImageButton btnVlcSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnVlcSettings == null) {
        break missingId;
      }

      id = R.id.btn_vlc_unlock;
      ImageButton btnVlcUnlock = ViewBindings.findChildViewById(rootView, id);
      if (btnVlcUnlock == null) {
        break missingId;
      }

      // Taken by cast, not lookup, so id is not changed here; a root that is not a
      // ConstraintLayout throws ClassCastException at this point, before top_gradient and the
      // later ids are checked.
      ConstraintLayout clVlcController = (ConstraintLayout) rootView;

      id = R.id.top_gradient;
      View topGradient = ViewBindings.findChildViewById(rootView, id);
      if (topGradient == null) {
        break missingId;
      }

      id = R.id.tv_time_separator;
      TextView tvTimeSeparator = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeSeparator == null) {
        break missingId;
      }

      id = R.id.tv_vlc_title;
      TextView tvVlcTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVlcTitle == null) {
        break missingId;
      }

      id = R.id.vlc_bottom_controls;
      // The typed lookup casts unchecked, so a view of another type with this id surfaces as
      // ClassCastException on assignment, not as the missing-view error.
      ConstraintLayout vlcBottomControls = ViewBindings.findChildViewById(rootView, id);
      if (vlcBottomControls == null) {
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

      // Casts rootView again for the rootView field; clVlcController already holds the same
      // object.
      return new ContentVlcControllerMobileBinding((ConstraintLayout) rootView, bottomGradient,
          btnVlcAspectRatio, btnVlcBack, btnVlcForward, btnVlcLock, btnVlcPip, btnVlcPlayPause,
          btnVlcRewind, btnVlcSettings, btnVlcUnlock, clVlcController, topGradient, tvTimeSeparator,
          tvVlcTitle, vlcBottomControls, vlcDuration, vlcPosition, vlcProgress);
    }
    // Example: if only vlc_progress is missing, all earlier lookups and the root cast succeed, id
    // is R.id.vlc_progress, and the message names it in package:id/vlc_progress form.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is an exception, never a null return, so callers get either a complete binding or
    // none.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
