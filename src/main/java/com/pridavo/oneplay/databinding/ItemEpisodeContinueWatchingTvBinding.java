/*
 * Binds the item_episode_continue_watching_tv layout, whose root is a ConstraintLayout holding
 * eight required children: a poster container, two images, a progress bar, a title container and
 * three text views. inflate builds the tree and hands it to bind. bind looks up each child in a
 * fixed order and builds the binding only when all eight are found. Otherwise it throws, naming
 * the first missing id. Fields are final and set once, so a binding stays tied to the tree it was
 * made from.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemEpisodeContinueWatchingTvBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the root view to it; getRoot returns this
   * narrower type rather than plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flEpisodePosterContainer;

  @NonNull
  public final ImageView ivEpisodeTvShowPoster;

  @NonNull
  public final ImageView ivPlayIcon;

  @NonNull
  public final ProgressBar pbEpisodeProgress;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final TextView tvEpisodeInfo;

  @NonNull
  public final TextView tvEpisodeSubtitle;

  @NonNull
  public final TextView tvRemainingTime;

  private ItemEpisodeContinueWatchingTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flEpisodePosterContainer, @NonNull ImageView ivEpisodeTvShowPoster,
      @NonNull ImageView ivPlayIcon, @NonNull ProgressBar pbEpisodeProgress,
      @NonNull LinearLayout titleContainer, @NonNull TextView tvEpisodeInfo,
      @NonNull TextView tvEpisodeSubtitle, @NonNull TextView tvRemainingTime) {
    // Plain field copies; every argument has been checked non-null by bind before this runs.
    this.rootView = rootView;
    this.flEpisodePosterContainer = flEpisodePosterContainer;
    this.ivEpisodeTvShowPoster = ivEpisodeTvShowPoster;
    this.ivPlayIcon = ivPlayIcon;
    this.pbEpisodeProgress = pbEpisodeProgress;
    this.titleContainer = titleContainer;
    this.tvEpisodeInfo = tvEpisodeInfo;
    this.tvEpisodeSubtitle = tvEpisodeSubtitle;
    this.tvRemainingTime = tvRemainingTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodeContinueWatchingTvBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes have no container to produce LayoutParams, and
    // the view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeContinueWatchingTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the view itself afterward, so the returned root
    // is always the item view and never the parent.
    View root = inflater.inflate(R.layout.item_episode_continue_watching_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeContinueWatchingTvBinding bind(@NonNull View rootView) {
    // On the first required child that is missing, break out with its id and fail.
    int id;
    // A break anywhere inside this block skips the return and falls through to the throw below,
    // carrying the id of the failed lookup.
    missingId: {
      id = R.id.fl_episode_poster_container;
      // Each lookup is scoped to this rootView, so ids shared with other layouts, such as
      // pb_episode_progress, cannot resolve to views outside this item.
      FrameLayout flEpisodePosterContainer = ViewBindings.findChildViewById(rootView, id);
      if (flEpisodePosterContainer == null) {
        break missingId;
      }

      id = R.id.iv_episode_tv_show_poster;
      ImageView ivEpisodeTvShowPoster = ViewBindings.findChildViewById(rootView, id);
      if (ivEpisodeTvShowPoster == null) {
        break missingId;
      }

      id = R.id.iv_play_icon;
      ImageView ivPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayIcon == null) {
        break missingId;
      }

      id = R.id.pb_episode_progress;
      ProgressBar pbEpisodeProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbEpisodeProgress == null) {
        break missingId;
      }

      id = R.id.title_container;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.tv_episode_info;
      TextView tvEpisodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeInfo == null) {
        break missingId;
      }

      id = R.id.tv_episode_subtitle;
      TextView tvEpisodeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_remaining_time;
      TextView tvRemainingTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainingTime == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast fails with ClassCastException if
      // the layout's root is not a ConstraintLayout.
      return new ItemEpisodeContinueWatchingTvBinding((ConstraintLayout) rootView,
          flEpisodePosterContainer, ivEpisodeTvShowPoster, ivPlayIcon, pbEpisodeProgress,
          titleContainer, tvEpisodeInfo, tvEpisodeSubtitle, tvRemainingTime);
    }
    // If, say, the first seven views resolve but tv_remaining_time does not, id equals
    // R.id.tv_remaining_time here and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
