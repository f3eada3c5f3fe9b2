/*
 * Binds the content_movie_tv layout to typed, final fields so callers can reach its fifteen child
 * views without looking them up again. Both inflate overloads build the view tree and pass its
 * root to bind. bind looks up each child by ID in a fixed order and either builds the binding or
 * throws, naming the first ID it could not find. The private constructor sets every field once, so
 * each instance refers to a single inflated tree.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ContentMovieTvBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; it is the same object bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout helper that draws nothing itself; its position follows the views it
   * references in the layout.
   */
  @NonNull
  public final Barrier barrier1;

  @NonNull
  public final ImageView btnMovieFavorite;

  @NonNull
  public final TextView btnMovieOverviewExpand;

  @NonNull
  public final TextView btnMovieTrailer;

  @NonNull
  public final TextView btnMovieWatchNow;

  @NonNull
  public final ImageView ivMoviePoster;

  @NonNull
  public final ImageView ivMovieRatingIcon;

  @NonNull
  public final ProgressBar pbMovieProgress;

  @NonNull
  public final TextView tvMovieGenres;

  @NonNull
  public final TextView tvMovieOverview;

  @NonNull
  public final TextView tvMovieQuality;

  @NonNull
  public final TextView tvMovieRating;

  @NonNull
  public final TextView tvMovieReleased;

  @NonNull
  public final TextView tvMovieRuntime;

  @NonNull
  public final TextView tvMovieTitle;

  private ContentMovieTvBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier1,
      @NonNull ImageView btnMovieFavorite, @NonNull TextView btnMovieOverviewExpand,
      @NonNull TextView btnMovieTrailer, @NonNull TextView btnMovieWatchNow,
      @NonNull ImageView ivMoviePoster, @NonNull ImageView ivMovieRatingIcon,
      @NonNull ProgressBar pbMovieProgress, @NonNull TextView tvMovieGenres,
      @NonNull TextView tvMovieOverview, @NonNull TextView tvMovieQuality,
      @NonNull TextView tvMovieRating, @NonNull TextView tvMovieReleased,
      @NonNull TextView tvMovieRuntime, @NonNull TextView tvMovieTitle) {
    this.rootView = rootView;
    this.barrier1 = barrier1;
    this.btnMovieFavorite = btnMovieFavorite;
    this.btnMovieOverviewExpand = btnMovieOverviewExpand;
    this.btnMovieTrailer = btnMovieTrailer;
    this.btnMovieWatchNow = btnMovieWatchNow;
    this.ivMoviePoster = ivMoviePoster;
    this.ivMovieRatingIcon = ivMovieRatingIcon;
    this.pbMovieProgress = pbMovieProgress;
    this.tvMovieGenres = tvMovieGenres;
    this.tvMovieOverview = tvMovieOverview;
    this.tvMovieQuality = tvMovieQuality;
    this.tvMovieRating = tvMovieRating;
    this.tvMovieReleased = tvMovieReleased;
    this.tvMovieRuntime = tvMovieRuntime;
    this.tvMovieTitle = tvMovieTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root gets no layout params from a parent and stays
   * detached until the caller adds it somewhere.
   */
  @NonNull
  public static ContentMovieTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMovieTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so the parent only supplies layout params for the
    // root; addView then does the attaching, and bind runs on the same root either way.
    View root = inflater.inflate(R.layout.content_movie_tv, parent, false);
    // When this is true the parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any root whose tree holds all fifteen IDs; the root itself must be a ConstraintLayout,
   * or the cast before the constructor call throws ClassCastException.
   */
  @NonNull
  public static ContentMovieTvBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Each failed lookup breaks out of the labelled block with id still holding the ID just tried,
    // and the return at the end is reached only when every lookup succeeds. For example, if both
    // tv_movie_rating and tv_movie_title are absent, id is R.id.tv_movie_rating at the break,
    // because that lookup comes first.
    missingId: {
      id = R.id.barrier1;
      Barrier barrier1 = ViewBindings.findChildViewById(rootView, id);
      if (barrier1 == null) {
        break missingId;
      }

      id = R.id.btn_movie_favorite;
      ImageView btnMovieFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnMovieFavorite == null) {
        break missingId;
      }

      id = R.id.btn_movie_overview_expand;
      TextView btnMovieOverviewExpand = ViewBindings.findChildViewById(rootView, id);
      if (btnMovieOverviewExpand == null) {
        break missingId;
      }

      id = R.id.btn_movie_trailer;
      TextView btnMovieTrailer = ViewBindings.findChildViewById(rootView, id);
      if (btnMovieTrailer == null) {
        break missingId;
      }

      id = R.id.btn_movie_watch_now;
      TextView btnMovieWatchNow = ViewBindings.findChildViewById(rootView, id);
      if (btnMovieWatchNow == null) {
        break missingId;
      }

      id = R.id.iv_movie_poster;
      ImageView ivMoviePoster = ViewBindings.findChildViewById(rootView, id);
      if (ivMoviePoster == null) {
        break missingId;
      }

      id = R.id.iv_movie_rating_icon;
      ImageView ivMovieRatingIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMovieRatingIcon == null) {
        break missingId;
      }

      id = R.id.pb_movie_progress;
      ProgressBar pbMovieProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbMovieProgress == null) {
        break missingId;
      }

      id = R.id.tv_movie_genres;
      TextView tvMovieGenres = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieGenres == null) {
        break missingId;
      }

      id = R.id.tv_movie_overview;
      TextView tvMovieOverview = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieOverview == null) {
        break missingId;
      }

      id = R.id.tv_movie_quality;
      TextView tvMovieQuality = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieQuality == null) {
        break missingId;
      }

      id = R.id.tv_movie_rating;
      TextView tvMovieRating = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieRating == null) {
        break missingId;
      }

      id = R.id.tv_movie_released;
      TextView tvMovieReleased = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieReleased == null) {
        break missingId;
      }

      id = R.id.tv_movie_runtime;
      TextView tvMovieRuntime = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieRuntime == null) {
        break missingId;
      }

      id = R.id.tv_movie_title;
      TextView tvMovieTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieTitle == null) {
        break missingId;
      }

      // The tree is now known to hold every required child, so the binding is built in one step
      // and no field is ever left null.
      return new ContentMovieTvBinding((ConstraintLayout) rootView, barrier1, btnMovieFavorite,
          btnMovieOverviewExpand, btnMovieTrailer, btnMovieWatchNow, ivMoviePoster,
          ivMovieRatingIcon, pbMovieProgress, tvMovieGenres, tvMovieOverview, tvMovieQuality,
          tvMovieRating, tvMovieReleased, tvMovieRuntime, tvMovieTitle);
    }
    // getResourceName returns the full package:type/entry form, for example
    // "com.pridavo.oneplay:id/tv_movie_title" when the title view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so a caller never gets a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
