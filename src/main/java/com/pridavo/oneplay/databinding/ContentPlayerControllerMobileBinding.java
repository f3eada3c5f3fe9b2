/*
 * Binds the content_player_controller_mobile layout, which holds player controls with buttons, a
 * seek bar, time labels and gradient views, to typed final fields. The inflate overloads build the
 * tree and hand its root to bind. bind resolves seventeen children by ID in a fixed order and
 * fails on the first absent one. It also exposes the root itself a second time as clController, so
 * two public references point at one object.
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

public final class ContentPlayerControllerMobileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested ConstraintLayout found by ID below the root, separate from the root layout.
   */
  @NonNull
  public final ConstraintLayout bottomControls;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View bottomGradient;

  @NonNull
  public final ImageButton btnAspectRatio;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnForward;

  @NonNull
  public final ImageButton btnLock;

  @NonNull
  public final ImageButton btnPip;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageButton btnRewind;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final ImageButton btnUnlock;

  /**
   * The same object as rootView, not a separate child; changes made through either reference
   * affect the whole controller tree.
   */
  @NonNull
  public final ConstraintLayout clController;

  @NonNull
  public final SeekBar seekbarProgress;

  @NonNull
  public final View topGradient;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvTimeSeparator;

  @NonNull
  public final TextView tvTitle;

  private ContentPlayerControllerMobileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomControls, @NonNull View bottomGradient,
      @NonNull ImageButton btnAspectRatio, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnForward, @NonNull ImageButton btnLock, @NonNull ImageButton btnPip,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnRewind,
      @NonNull ImageButton btnSettings, @NonNull ImageButton btnUnlock,
      @NonNull ConstraintLayout clController, @NonNull SeekBar seekbarProgress,
      @NonNull View topGradient, @NonNull TextView tvCurrentTime, @NonNull TextView tvDuration,
      @NonNull TextView tvTimeSeparator, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomControls = bottomControls;
    this.bottomGradient = bottomGradient;
    this.btnAspectRatio = btnAspectRatio;
    this.btnBack = btnBack;
    this.btnForward = btnForward;
    this.btnLock = btnLock;
    this.btnPip = btnPip;
    this.btnPlayPause = btnPlayPause;
    this.btnRewind = btnRewind;
    this.btnSettings = btnSettings;
    this.btnUnlock = btnUnlock;
    this.clController = clController;
    this.seekbarProgress = seekbarProgress;
    this.topGradient = topGradient;
    this.tvCurrentTime = tvCurrentTime;
    this.tvDuration = tvDuration;
    this.tvTimeSeparator = tvTimeSeparator;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentPlayerControllerMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached, with no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentPlayerControllerMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only shapes the root's layout params; when
    // attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.content_player_controller_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentPlayerControllerMobileBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // A break skips the return and leaves id on the ID that failed. For example, if btn_pip and
    // tv_title are both absent, the error names btn_pip, since its lookup comes earlier.
    missingId: {
      id = R.id.bottom_controls;
      ConstraintLayout bottomControls = ViewBindings.findChildViewById(rootView, id);
      if (bottomControls == null) {
        break missingId;
      }

      id = R.id.bottom_gradient;
      View bottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (bottomGradient == null) {
        break missingId;
      }

      id = R.id.btn_aspect_ratio;
      ImageButton btnAspectRatio = ViewBindings.findChildViewById(rootView, id);
      if (btnAspectRatio == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_forward;
      ImageButton btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_lock;
      ImageButton btnLock = ViewBindings.findChildViewById(rootView, id);
      if (btnLock == null) {
        break missingId;
      }

      id = R.id.btn_pip;
      ImageButton btnPip = ViewBindings.findChildViewById(rootView, id);
      if (btnPip == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_rewind;
      ImageButton btnRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnRewind == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_unlock;
      ImageButton btnUnlock = ViewBindings.findChildViewById(rootView, id);
      if (btnUnlock == null) {
        break missingId;
      }

      // Takes the root itself rather than searching by ID, so this step cannot fail; id still
      // holds btn_unlock's ID here but is reassigned before the next check.
      ConstraintLayout clController = (ConstraintLayout) rootView;

      id = R.id.seekbar_progress;
      SeekBar seekbarProgress = ViewBindings.findChildViewById(rootView, id);
      if (seekbarProgress == null) {
        break missingId;
      }

      id = R.id.top_gradient;
      View topGradient = ViewBindings.findChildViewById(rootView, id);
      if (topGradient == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_time_separator;
      TextView tvTimeSeparator = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeSeparator == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The first argument and clController are the same reference, and the cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new ContentPlayerControllerMobileBinding((ConstraintLayout) rootView, bottomControls,
          bottomGradient, btnAspectRatio, btnBack, btnForward, btnLock, btnPip, btnPlayPause,
          btnRewind, btnSettings, btnUnlock, clController, seekbarProgress, topGradient,
          tvCurrentTime, tvDuration, tvTimeSeparator, tvTitle);
    }
    // The message carries the full resource name, for example
    // "com.pridavo.oneplay:id/btn_play_pause".
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, after which id names the first absent child.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
