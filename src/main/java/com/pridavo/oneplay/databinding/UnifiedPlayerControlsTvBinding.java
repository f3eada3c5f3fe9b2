/*
 * Wraps the TV player controls layout so callers reach its thirty-one child views through typed
 * final fields instead of repeated lookups. Both inflate methods build the layout and end in bind,
 * or a caller can pass an already inflated root straight to bind. bind finds every required view
 * by ID in a fixed order and passes them all to the private constructor, so an instance exists
 * only when every view was found. getRoot exposes the top ConstraintLayout, which is the same
 * object held in controlsRoot.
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
 * Holds view references only; no method here changes a view's state, so text, visibility and click
 * handling are left to whoever holds the instance.
 */
public final class UnifiedPlayerControlsTvBinding implements ViewBinding {
  /**
   * bind fills this by casting the view it was given, so it is always the same object as
   * controlsRoot.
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
  public final TextView badgeLive;

  @NonNull
  public final ImageView btnAspectRatio;

  @NonNull
  public final ImageView btnFavorite;

  @NonNull
  public final ImageView btnGoLive;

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

  @NonNull
  public final CardView contentInfoCard;

  @NonNull
  public final View controlsBackground;

  /**
   * Not found by ID lookup: bind stores the root itself here, so changes made through this field
   * and through getRoot() affect one view.
   */
  @NonNull
  public final ConstraintLayout controlsRoot;

  @NonNull
  public final ImageView ivContentLogo;

  @NonNull
  public final ProgressBar pbProgramProgressSmall;

  @NonNull
  public final LinearLayout playbackControls;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final SeekBar progressSeekbar;

  @NonNull
  public final LinearLayout qualityBadgesContainer;

  @NonNull
  public final TextView tvDatetimeTop;

  @NonNull
  public final TextView tvDurationCombined;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvProgramDuration;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTimeRange;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleTop;

  @NonNull
  public final LinearLayout utilityButtons;

  /**
   * Private, so instances only come from bind, which has already checked every argument is
   * non-null. The parameter order must match the call in bind exactly, because many neighbouring
   * parameters share a type and a swap would still compile.
   */
  private UnifiedPlayerControlsTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView badgeAudio, @NonNull TextView badgeFhd, @NonNull TextView badgeFps,
      @NonNull TextView badgeLive, @NonNull ImageView btnAspectRatio, @NonNull ImageView btnFavorite,
      @NonNull ImageView btnGoLive, @NonNull ImageView btnNext, @NonNull ImageView btnPlayPause,
      @NonNull ImageView btnPrevious, @NonNull ImageView btnSeekBackward,
      @NonNull ImageView btnSeekForward, @NonNull ImageView btnSettings,
      @NonNull CardView contentInfoCard, @NonNull View controlsBackground,
      @NonNull ConstraintLayout controlsRoot, @NonNull ImageView ivContentLogo,
      @NonNull ProgressBar pbProgramProgressSmall, @NonNull LinearLayout playbackControls,
      @NonNull LinearLayout progressContainer, @NonNull SeekBar progressSeekbar,
      @NonNull LinearLayout qualityBadgesContainer, @NonNull TextView tvDatetimeTop,
      @NonNull TextView tvDurationCombined, @NonNull TextView tvInfo,
      @NonNull TextView tvProgramDuration, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTimeRange, @NonNull TextView tvTitle, @NonNull TextView tvTitleTop,
      @NonNull LinearLayout utilityButtons) {
    this.rootView = rootView;
    this.badgeAudio = badgeAudio;
    this.badgeFhd = badgeFhd;
    this.badgeFps = badgeFps;
    this.badgeLive = badgeLive;
    this.btnAspectRatio = btnAspectRatio;
    this.btnFavorite = btnFavorite;
    this.btnGoLive = btnGoLive;
    this.btnNext = btnNext;
    this.btnPlayPause = btnPlayPause;
    this.btnPrevious = btnPrevious;
    this.btnSeekBackward = btnSeekBackward;
    this.btnSeekForward = btnSeekForward;
    this.btnSettings = btnSettings;
    this.contentInfoCard = contentInfoCard;
    this.controlsBackground = controlsBackground;
    this.controlsRoot = controlsRoot;
    this.ivContentLogo = ivContentLogo;
    this.pbProgramProgressSmall = pbProgramProgressSmall;
    this.playbackControls = playbackControls;
    this.progressContainer = progressContainer;
    this.progressSeekbar = progressSeekbar;
    this.qualityBadgesContainer = qualityBadgesContainer;
    this.tvDatetimeTop = tvDatetimeTop;
    this.tvDurationCombined = tvDurationCombined;
    this.tvInfo = tvInfo;
    this.tvProgramDuration = tvProgramDuration;
    this.tvSubtitle = tvSubtitle;
    this.tvTimeRange = tvTimeRange;
    this.tvTitle = tvTitle;
    this.tvTitleTop = tvTitleTop;
    this.utilityButtons = utilityButtons;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout attributes have no container to apply to and
   * the view is not attached; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static UnifiedPlayerControlsTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UnifiedPlayerControlsTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here even when attachToParent is true, so the inflater returns the layout root
    // rather than the parent; parent is still used to build the root's layout parameters.
    View root = inflater.inflate(R.layout.unified_player_controls_tv, parent, false);
    if (attachToParent) {
      // Adding by hand keeps the returned view as the layout root for bind; with attachToParent
      // true and a null parent this line throws a NullPointerException.
      parent.addView(root);
    }
    // bind can still throw after the view was added to parent, leaving it attached even though no
    // binding is returned.
    return bind(root);
  }

  /**
   * Expects rootView to be a ConstraintLayout with every listed ID among its descendants; it
   * either returns a complete binding or throws.
   */
  @NonNull
  public static UnifiedPlayerControlsTvBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    // Each lookup first stores its ID in id, so after a break, id still names the view that
    // failed. Example: if badge_audio and badge_fhd exist but badge_fps does not, id holds
    // R.id.badge_fps when the third check breaks out.
    missingId: {
      id = R.id.badge_audio;
      // findChildViewById searches the children of rootView, not rootView itself. Its result is
      // assigned to the declared type without a check, so a view of another type under this ID
      // fails with a ClassCastException rather than the missing-view error.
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

      id = R.id.badge_live;
      TextView badgeLive = ViewBindings.findChildViewById(rootView, id);
      if (badgeLive == null) {
        break missingId;
      }

      id = R.id.btn_aspect_ratio;
      ImageView btnAspectRatio = ViewBindings.findChildViewById(rootView, id);
      if (btnAspectRatio == null) {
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

      id = R.id.content_info_card;
      CardView contentInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (contentInfoCard == null) {
        break missingId;
      }

      id = R.id.controls_background;
      View controlsBackground = ViewBindings.findChildViewById(rootView, id);
      if (controlsBackground == null) {
        break missingId;
      }

      // The root is cast rather than looked up because the child search skips rootView; if
      // rootView is not a ConstraintLayout this throws a ClassCastException, which can only happen
      // after the fifteen lookups above have succeeded.
      ConstraintLayout controlsRoot = (ConstraintLayout) rootView;

      id = R.id.iv_content_logo;
      ImageView ivContentLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivContentLogo == null) {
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

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tv_program_duration;
      TextView tvProgramDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramDuration == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_time_range;
      TextView tvTimeRange = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeRange == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_top;
      TextView tvTitleTop = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleTop == null) {
        break missingId;
      }

      id = R.id.utility_buttons;
      LinearLayout utilityButtons = ViewBindings.findChildViewById(rootView, id);
      if (utilityButtons == null) {
        break missingId;
      }

      // Reached only when none of the thirty lookups broke out; the root is cast again here, so
      // the first argument and controlsRoot are one object.
      return new UnifiedPlayerControlsTvBinding((ConstraintLayout) rootView, badgeAudio, badgeFhd,
          badgeFps, badgeLive, btnAspectRatio, btnFavorite, btnGoLive, btnNext, btnPlayPause,
          btnPrevious, btnSeekBackward, btnSeekForward, btnSettings, contentInfoCard,
          controlsBackground, controlsRoot, ivContentLogo, pbProgramProgressSmall, playbackControls,
          progressContainer, progressSeekbar, qualityBadgesContainer, tvDatetimeTop,
          tvDurationCombined, tvInfo, tvProgramDuration, tvSubtitle, tvTimeRange, tvTitle,
          tvTitleTop, utilityButtons);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers of bind and both inflate methods never receive
    // a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
