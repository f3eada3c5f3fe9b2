/*
 * Binds the vod_player_controls_tv layout, whose root is a ConstraintLayout, to a holder of
 * twenty-nine typed view fields. inflate creates the tree and passes it to bind. bind finds
 * twenty-eight of those views by id below the root, uses the root itself for controlsRoot, and
 * then calls the private constructor. Construction is all or nothing: the first id that cannot be
 * found ends the lookups and raises a NullPointerException with that id's resource name, so a
 * returned binding never holds a null field. References are final and the class keeps no other
 * state.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class VodPlayerControlsTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is final, set once by the constructor, and non-null because bind throws
   * before construction whenever a lookup returns null.
   */
  @NonNull
  public final ImageView btnAspectRatio;

  @NonNull
  public final ImageView btnAudio;

  @NonNull
  public final ImageView btnFavorite;

  @NonNull
  public final ImageView btnNextEpisode;

  @NonNull
  public final ImageView btnPlayPause;

  @NonNull
  public final ImageView btnPreviousEpisode;

  @NonNull
  public final ImageView btnQuality;

  @NonNull
  public final ImageView btnSeekBackward;

  @NonNull
  public final ImageView btnSeekForward;

  @NonNull
  public final ImageView btnSpeed;

  @NonNull
  public final ImageView btnSubtitles;

  /**
   * Declared as CardView, so the view with this id in the layout must be a CardView or a subclass;
   * a view of another type fails with ClassCastException inside bind.
   */
  @NonNull
  public final CardView contentInfoCard;

  /**
   * Typed as plain View, so whatever view class carries this id in the layout satisfies the
   * lookup.
   */
  @NonNull
  public final View controlsBackground;

  /**
   * Refers to the root view itself rather than to a child found by id.
   */
  @NonNull
  public final ConstraintLayout controlsRoot;

  @NonNull
  public final ImageView ivContentLogo;

  @NonNull
  public final ImageView ivNextEpisodeIcon;

  @NonNull
  public final LinearLayout nextEpisodeContainer;

  @NonNull
  public final LinearLayout playbackControls;

  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final SeekBar progressSeekbar;

  @NonNull
  public final TextView tvDatetimeTop;

  @NonNull
  public final TextView tvDurationCombined;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvNextEpisodeLabel;

  @NonNull
  public final TextView tvNextEpisodeTitle;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleTop;

  @NonNull
  public final LinearLayout utilityButtons;

  /**
   * Parameters follow the field order; bind supplies rootView twice, once as rootView and once as
   * controlsRoot.
   */
  private VodPlayerControlsTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnAspectRatio, @NonNull ImageView btnAudio,
      @NonNull ImageView btnFavorite, @NonNull ImageView btnNextEpisode,
      @NonNull ImageView btnPlayPause, @NonNull ImageView btnPreviousEpisode,
      @NonNull ImageView btnQuality, @NonNull ImageView btnSeekBackward,
      @NonNull ImageView btnSeekForward, @NonNull ImageView btnSpeed,
      @NonNull ImageView btnSubtitles, @NonNull CardView contentInfoCard,
      @NonNull View controlsBackground, @NonNull ConstraintLayout controlsRoot,
      @NonNull ImageView ivContentLogo, @NonNull ImageView ivNextEpisodeIcon,
      @NonNull LinearLayout nextEpisodeContainer, @NonNull LinearLayout playbackControls,
      @NonNull LinearLayout progressContainer, @NonNull SeekBar progressSeekbar,
      @NonNull TextView tvDatetimeTop, @NonNull TextView tvDurationCombined, @NonNull TextView tvInfo,
      @NonNull TextView tvNextEpisodeLabel, @NonNull TextView tvNextEpisodeTitle,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle, @NonNull TextView tvTitleTop,
      @NonNull LinearLayout utilityButtons) {
    this.rootView = rootView;
    this.btnAspectRatio = btnAspectRatio;
    this.btnAudio = btnAudio;
    this.btnFavorite = btnFavorite;
    this.btnNextEpisode = btnNextEpisode;
    this.btnPlayPause = btnPlayPause;
    this.btnPreviousEpisode = btnPreviousEpisode;
    this.btnQuality = btnQuality;
    this.btnSeekBackward = btnSeekBackward;
    this.btnSeekForward = btnSeekForward;
    this.btnSpeed = btnSpeed;
    this.btnSubtitles = btnSubtitles;
    this.contentInfoCard = contentInfoCard;
    this.controlsBackground = controlsBackground;
    this.controlsRoot = controlsRoot;
    this.ivContentLogo = ivContentLogo;
    this.ivNextEpisodeIcon = ivNextEpisodeIcon;
    this.nextEpisodeContainer = nextEpisodeContainer;
    this.playbackControls = playbackControls;
    this.progressContainer = progressContainer;
    this.progressSeekbar = progressSeekbar;
    this.tvDatetimeTop = tvDatetimeTop;
    this.tvDurationCombined = tvDurationCombined;
    this.tvInfo = tvInfo;
    this.tvNextEpisodeLabel = tvNextEpisodeLabel;
    this.tvNextEpisodeTitle = tvNextEpisodeTitle;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.tvTitleTop = tvTitleTop;
    this.utilityButtons = utilityButtons;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout root, narrowing the View return type declared by ViewBinding so
    // callers need no cast.
    return rootView;
  }

  @NonNull
  public static VodPlayerControlsTvBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no container supplies layout params and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VodPlayerControlsTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and attaches by addView afterwards, so the returned root is the
    // controls tree and not the parent. The parent still supplies layout params. A null parent
    // with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.vod_player_controls_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the attach, so a missing child throws even though the root has already
    // joined parent.
    return bind(root);
  }

  @NonNull
  public static VodPlayerControlsTvBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up; after a break it still names the first view that was
    // not found.
    int id;
    // Every lookup that returns null breaks out of this block, skipping the remaining lookups and
    // the constructor and falling through to the throw below.
    missingId: {
      id = R.id.btn_aspect_ratio;
      // findChildViewById searches only below rootView, so the root's own id would never match
      // here.
      ImageView btnAspectRatio = ViewBindings.findChildViewById(rootView, id);
      if (btnAspectRatio == null) {
        break missingId;
      }

      id = R.id.btn_audio;
      ImageView btnAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnAudio == null) {
        break missingId;
      }

      id = R.id.btn_favorite;
      ImageView btnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.btn_next_episode;
      ImageView btnNextEpisode = ViewBindings.findChildViewById(rootView, id);
      if (btnNextEpisode == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      ImageView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_previous_episode;
      ImageView btnPreviousEpisode = ViewBindings.findChildViewById(rootView, id);
      if (btnPreviousEpisode == null) {
        break missingId;
      }

      id = R.id.btn_quality;
      ImageView btnQuality = ViewBindings.findChildViewById(rootView, id);
      if (btnQuality == null) {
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

      id = R.id.btn_speed;
      ImageView btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = R.id.btn_subtitles;
      ImageView btnSubtitles = ViewBindings.findChildViewById(rootView, id);
      if (btnSubtitles == null) {
        break missingId;
      }

      // If the view with this id is not a CardView, bind stops here with ClassCastException rather
      // than the NullPointerException used for missing ids.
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

      // Taken by cast because it is the root, which findChildViewById does not search. This cast
      // runs before the later lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException even if later children are also missing.
      ConstraintLayout controlsRoot = (ConstraintLayout) rootView;

      id = R.id.iv_content_logo;
      ImageView ivContentLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivContentLogo == null) {
        break missingId;
      }

      id = R.id.iv_next_episode_icon;
      ImageView ivNextEpisodeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivNextEpisodeIcon == null) {
        break missingId;
      }

      id = R.id.next_episode_container;
      LinearLayout nextEpisodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (nextEpisodeContainer == null) {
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

      // Must resolve to a SeekBar or a subclass; any other view type with this id throws
      // ClassCastException.
      id = R.id.progress_seekbar;
      SeekBar progressSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (progressSeekbar == null) {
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

      id = R.id.tv_next_episode_label;
      TextView tvNextEpisodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvNextEpisodeLabel == null) {
        break missingId;
      }

      id = R.id.tv_next_episode_title;
      TextView tvNextEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNextEpisodeTitle == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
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

      // Last lookup: reaching the constructor means all twenty-eight ids were found with
      // compatible types.
      id = R.id.utility_buttons;
      LinearLayout utilityButtons = ViewBindings.findChildViewById(rootView, id);
      if (utilityButtons == null) {
        break missingId;
      }

      // The second cast of rootView repeats the one made for controlsRoot and cannot fail once
      // that one succeeded.
      return new VodPlayerControlsTvBinding((ConstraintLayout) rootView, btnAspectRatio, btnAudio,
          btnFavorite, btnNextEpisode, btnPlayPause, btnPreviousEpisode, btnQuality,
          btnSeekBackward, btnSeekForward, btnSpeed, btnSubtitles, contentInfoCard,
          controlsBackground, controlsRoot, ivContentLogo, ivNextEpisodeIcon, nextEpisodeContainer,
          playbackControls, progressContainer, progressSeekbar, tvDatetimeTop, tvDurationCombined,
          tvInfo, tvNextEpisodeLabel, tvNextEpisodeTitle, tvSubtitle, tvTitle, tvTitleTop,
          utilityButtons);
    }
    // Reached only through a break. For example, if tv_info is absent, id equals R.id.tv_info and
    // the message ends with that id's full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
