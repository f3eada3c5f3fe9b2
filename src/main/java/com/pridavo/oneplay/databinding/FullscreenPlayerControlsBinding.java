/*
 * Binds the fullscreen player controls layout to typed, non-null references to its child views, so
 * callers reach each control without their own lookups. Either inflate overload builds the view
 * tree from R.layout.fullscreen_player_controls and hands its root to bind. bind looks up each
 * required child by id in a fixed order and builds the binding only when every lookup succeeds. A
 * missing child makes bind throw a NullPointerException naming the first absent id, and a child of
 * the wrong class fails with ClassCastException instead. Every field is final and set once in the
 * private constructor, so a binding never changes which views it refers to.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. The constructor is
 * private, so an instance can only come from bind, either directly or through inflate.
 */
public final class FullscreenPlayerControlsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it holds the same ConstraintLayout object as
   * the public controlsRoot field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView badgeAudio;

  @NonNull
  public final TextView badgeFhd;

  @NonNull
  public final TextView badgeFps;

  @NonNull
  public final ImageView btnAspectRatio;

  @NonNull
  public final ImageView btnAudioTrack;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnExternalPlayer;

  @NonNull
  public final ImageView btnFavorite;

  @NonNull
  public final ImageView btnGoLive;

  @NonNull
  public final ImageView btnMultiscreen;

  @NonNull
  public final ImageView btnNext;

  @NonNull
  public final ImageView btnPlayPause;

  @NonNull
  public final ImageView btnPrevious;

  @NonNull
  public final ImageView btnSeekBackward;

  @NonNull
  public final ImageView btnSeekForward;

  @NonNull
  public final ImageView btnSettings;

  /**
   * Typed as plain View, so bind accepts a view of any class carrying this id without a cast
   * failure.
   */
  @NonNull
  public final View controlsBackground;

  /**
   * Not found by a child lookup: bind assigns the root view itself here, so controlsRoot and
   * getRoot() return one and the same object.
   */
  @NonNull
  public final ConstraintLayout controlsRoot;

  @NonNull
  public final ImageView ivProgramChannelLogo;

  @NonNull
  public final ProgressBar pbProgramProgressSmall;

  @NonNull
  public final LinearLayout playbackControls;

  @NonNull
  public final CardView programInfoCard;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final SeekBar progressSeekbar;

  @NonNull
  public final LinearLayout qualityBadgesContainer;

  @NonNull
  public final TextView tvChannelInfo;

  @NonNull
  public final TextView tvChannelNameTop;

  @NonNull
  public final TextView tvDatetimeTop;

  @NonNull
  public final TextView tvDurationCombined;

  @NonNull
  public final TextView tvProgramDuration;

  @NonNull
  public final TextView tvProgramTimeRange;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTimeSeparator;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final LinearLayout utilityButtons;

  private FullscreenPlayerControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView badgeAudio, @NonNull TextView badgeFhd, @NonNull TextView badgeFps,
      @NonNull ImageView btnAspectRatio, @NonNull ImageView btnAudioTrack,
      @NonNull ImageView btnClose, @NonNull ImageView btnExternalPlayer,
      @NonNull ImageView btnFavorite, @NonNull ImageView btnGoLive, @NonNull ImageView btnMultiscreen,
      @NonNull ImageView btnNext, @NonNull ImageView btnPlayPause, @NonNull ImageView btnPrevious,
      @NonNull ImageView btnSeekBackward, @NonNull ImageView btnSeekForward,
      @NonNull ImageView btnSettings, @NonNull View controlsBackground,
      @NonNull ConstraintLayout controlsRoot, @NonNull ImageView ivProgramChannelLogo,
      @NonNull ProgressBar pbProgramProgressSmall, @NonNull LinearLayout playbackControls,
      @NonNull CardView programInfoCard, @NonNull LinearLayout progressContainer,
      @NonNull SeekBar progressSeekbar, @NonNull LinearLayout qualityBadgesContainer,
      @NonNull TextView tvChannelInfo, @NonNull TextView tvChannelNameTop,
      @NonNull TextView tvDatetimeTop, @NonNull TextView tvDurationCombined,
      @NonNull TextView tvProgramDuration, @NonNull TextView tvProgramTimeRange,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTimeSeparator, @NonNull TextView tvTitle,
      @NonNull LinearLayout utilityButtons) {
    this.rootView = rootView;
    this.badgeAudio = badgeAudio;
    this.badgeFhd = badgeFhd;
    this.badgeFps = badgeFps;
    this.btnAspectRatio = btnAspectRatio;
    this.btnAudioTrack = btnAudioTrack;
    this.btnClose = btnClose;
    this.btnExternalPlayer = btnExternalPlayer;
    this.btnFavorite = btnFavorite;
    this.btnGoLive = btnGoLive;
    this.btnMultiscreen = btnMultiscreen;
    this.btnNext = btnNext;
    this.btnPlayPause = btnPlayPause;
    this.btnPrevious = btnPrevious;
    this.btnSeekBackward = btnSeekBackward;
    this.btnSeekForward = btnSeekForward;
    this.btnSettings = btnSettings;
    this.controlsBackground = controlsBackground;
    this.controlsRoot = controlsRoot;
    this.ivProgramChannelLogo = ivProgramChannelLogo;
    this.pbProgramProgressSmall = pbProgramProgressSmall;
    this.playbackControls = playbackControls;
    this.programInfoCard = programInfoCard;
    this.progressContainer = progressContainer;
    this.progressSeekbar = progressSeekbar;
    this.qualityBadgesContainer = qualityBadgesContainer;
    this.tvChannelInfo = tvChannelInfo;
    this.tvChannelNameTop = tvChannelNameTop;
    this.tvDatetimeTop = tvDatetimeTop;
    this.tvDurationCombined = tvDurationCombined;
    this.tvProgramDuration = tvProgramDuration;
    this.tvProgramTimeRange = tvProgramTimeRange;
    this.tvSubtitle = tvSubtitle;
    this.tvTimeSeparator = tvTimeSeparator;
    this.tvTitle = tvTitle;
    this.utilityButtons = utilityButtons;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so callers can use
   * constraint-layout methods on the root without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build layout params from, so the root's layout_
   * attributes are not applied until the caller adds it to a container.
   */
  @NonNull
  public static FullscreenPlayerControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullscreenPlayerControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the root's
    // layout_ attributes, while attaching is left to the explicit step below.
    View root = inflater.inflate(R.layout.fullscreen_player_controls, parent, false);
    // attachToParent true needs a non-null parent; with a null parent, the addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a root that was inflated elsewhere from this layout. rootView must be a
   * ConstraintLayout, or the cast partway through the lookups throws ClassCastException.
   */
  @NonNull
  public static FullscreenPlayerControlsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookups run in field-name order, and each one sets id before searching. For example, if
      // badge_audio is found but badge_fhd is not, the break leaves id equal to R.id.badge_fhd,
      // and that is the name the error reports.
      id = R.id.badge_audio;
      // findChildViewById infers its return type from this assignment, so a view with this id but
      // a class other than TextView throws ClassCastException here rather than coming back as
      // null.
      TextView badgeAudio = ViewBindings.findChildViewById(rootView, id);
      if (badgeAudio == null) {
        break missingId;
      }

      id = R.id.badge_fhd;
      TextView badgeFhd = ViewBindings.findChildViewById(rootView, id);
      if (badgeFhd == null) {
        break missingId;
      }

      id = R.id.badge_fps;
      TextView badgeFps = ViewBindings.findChildViewById(rootView, id);
      if (badgeFps == null) {
        break missingId;
      }

      id = R.id.btn_aspect_ratio;
      ImageView btnAspectRatio = ViewBindings.findChildViewById(rootView, id);
      if (btnAspectRatio == null) {
        break missingId;
      }

      id = R.id.btn_audio_track;
      ImageView btnAudioTrack = ViewBindings.findChildViewById(rootView, id);
      if (btnAudioTrack == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_external_player;
      ImageView btnExternalPlayer = ViewBindings.findChildViewById(rootView, id);
      if (btnExternalPlayer == null) {
        break missingId;
      }

      id = R.id.btn_favorite;
      ImageView btnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.btn_go_live;
      ImageView btnGoLive = ViewBindings.findChildViewById(rootView, id);
      if (btnGoLive == null) {
        break missingId;
      }

      id = R.id.btn_multiscreen;
      ImageView btnMultiscreen = ViewBindings.findChildViewById(rootView, id);
      if (btnMultiscreen == null) {
        break missingId;
      }

      id = R.id.btn_next;
      ImageView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      ImageView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_previous;
      ImageView btnPrevious = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevious == null) {
        break missingId;
      }

      id = R.id.btn_seek_backward;
      ImageView btnSeekBackward = ViewBindings.findChildViewById(rootView, id);
      if (btnSeekBackward == null) {
        break missingId;
      }

      id = R.id.btn_seek_forward;
      ImageView btnSeekForward = ViewBindings.findChildViewById(rootView, id);
      if (btnSeekForward == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.controls_background;
      View controlsBackground = ViewBindings.findChildViewById(rootView, id);
      if (controlsBackground == null) {
        break missingId;
      }

      // The root itself is cast, not looked up. If rootView is not a ConstraintLayout, this throws
      // ClassCastException before the remaining lookups run.
      ConstraintLayout controlsRoot = (ConstraintLayout) rootView;

      id = R.id.iv_program_channel_logo;
      ImageView ivProgramChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivProgramChannelLogo == null) {
        break missingId;
      }

      id = R.id.pb_program_progress_small;
      ProgressBar pbProgramProgressSmall = ViewBindings.findChildViewById(rootView, id);
      if (pbProgramProgressSmall == null) {
        break missingId;
      }

      id = R.id.playback_controls;
      LinearLayout playbackControls = ViewBindings.findChildViewById(rootView, id);
      if (playbackControls == null) {
        break missingId;
      }

      id = R.id.program_info_card;
      CardView programInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (programInfoCard == null) {
        break missingId;
      }

      id = R.id.progress_container;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progress_seekbar;
      SeekBar progressSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (progressSeekbar == null) {
        break missingId;
      }

      id = R.id.quality_badges_container;
      LinearLayout qualityBadgesContainer = ViewBindings.findChildViewById(rootView, id);
      if (qualityBadgesContainer == null) {
        break missingId;
      }

      id = R.id.tv_channel_info;
      TextView tvChannelInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelInfo == null) {
        break missingId;
      }

      id = R.id.tv_channel_name_top;
      TextView tvChannelNameTop = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelNameTop == null) {
        break missingId;
      }

      id = R.id.tv_datetime_top;
      TextView tvDatetimeTop = ViewBindings.findChildViewById(rootView, id);
      if (tvDatetimeTop == null) {
        break missingId;
      }

      id = R.id.tv_duration_combined;
      TextView tvDurationCombined = ViewBindings.findChildViewById(rootView, id);
      if (tvDurationCombined == null) {
        break missingId;
      }

      id = R.id.tv_program_duration;
      TextView tvProgramDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramDuration == null) {
        break missingId;
      }

      id = R.id.tv_program_time_range;
      TextView tvProgramTimeRange = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramTimeRange == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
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

      id = R.id.utility_buttons;
      LinearLayout utilityButtons = ViewBindings.findChildViewById(rootView, id);
      if (utilityButtons == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null. rootView is cast again for the
      // private field, so it ends up as the same object as controlsRoot.
      return new FullscreenPlayerControlsBinding((ConstraintLayout) rootView, badgeAudio, badgeFhd,
          badgeFps, btnAspectRatio, btnAudioTrack, btnClose, btnExternalPlayer, btnFavorite,
          btnGoLive, btnMultiscreen, btnNext, btnPlayPause, btnPrevious, btnSeekBackward,
          btnSeekForward, btnSettings, controlsBackground, controlsRoot, ivProgramChannelLogo,
          pbProgramProgressSmall, playbackControls, programInfoCard, progressContainer,
          progressSeekbar, qualityBadgesContainer, tvChannelInfo, tvChannelNameTop, tvDatetimeTop,
          tvDurationCombined, tvProgramDuration, tvProgramTimeRange, tvSubtitle, tvTimeSeparator,
          tvTitle, utilityButtons);
    }
    // getResourceName turns the int id into its package:type/entry form, such as
    // <package>:id/badge_fhd, so the message names the view instead of a number. It throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null: the caller gets either a binding with every view filled in or this
    // exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
