/*
 * Holds typed, non-null references to the views of the content_tv_show_tv layout. These are the
 * poster, title, rating with its icon, genres, runtime, release, quality and overview texts, the
 * expand, trailer and favorite controls, two barriers, and a season spinner with its arrow and
 * container. Both inflate overloads inflate the layout and pass its root to bind, and callers with
 * an already inflated root call bind directly. bind finds all 17 children before calling the
 * private constructor, so an instance exists only when the whole layout is present; otherwise it
 * throws.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

/**
 * Implementing ViewBinding lets code that only knows the interface reach the inflated root through
 * getRoot.
 */
public final class ContentTvShowTvBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind never looks it up by id, it only casts the view it was
   * given.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Barrier is a ConstraintLayout helper, not visible content, yet bind still requires both
   * barriers, so deleting one from the layout makes bind throw.
   */
  @NonNull
  public final Barrier barrier1;

  @NonNull
  public final Barrier barrier2;

  @NonNull
  public final ImageView btnTvShowFavorite;

  @NonNull
  public final TextView btnTvShowOverviewExpand;

  @NonNull
  public final TextView btnTvShowTrailer;

  @NonNull
  public final ImageView ivSeasonDropdownArrow;

  @NonNull
  public final ImageView ivTvShowPoster;

  @NonNull
  public final ImageView ivTvShowRatingIcon;

  @NonNull
  public final LinearLayout seasonDropdownContainer;

  @NonNull
  public final Spinner spinnerSeasons;

  @NonNull
  public final TextView tvTvShowGenres;

  @NonNull
  public final TextView tvTvShowOverview;

  @NonNull
  public final TextView tvTvShowQuality;

  @NonNull
  public final TextView tvTvShowRating;

  @NonNull
  public final TextView tvTvShowReleased;

  @NonNull
  public final TextView tvTvShowRuntime;

  @NonNull
  public final TextView tvTvShowTitle;

  /**
   * Private, so instances come only from bind, after every argument has been found non-null; it
   * only stores references.
   */
  private ContentTvShowTvBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier1,
      @NonNull Barrier barrier2, @NonNull ImageView btnTvShowFavorite,
      @NonNull TextView btnTvShowOverviewExpand, @NonNull TextView btnTvShowTrailer,
      @NonNull ImageView ivSeasonDropdownArrow, @NonNull ImageView ivTvShowPoster,
      @NonNull ImageView ivTvShowRatingIcon, @NonNull LinearLayout seasonDropdownContainer,
      @NonNull Spinner spinnerSeasons, @NonNull TextView tvTvShowGenres,
      @NonNull TextView tvTvShowOverview, @NonNull TextView tvTvShowQuality,
      @NonNull TextView tvTvShowRating, @NonNull TextView tvTvShowReleased,
      @NonNull TextView tvTvShowRuntime, @NonNull TextView tvTvShowTitle) {
    this.rootView = rootView;
    this.barrier1 = barrier1;
    this.barrier2 = barrier2;
    this.btnTvShowFavorite = btnTvShowFavorite;
    this.btnTvShowOverviewExpand = btnTvShowOverviewExpand;
    this.btnTvShowTrailer = btnTvShowTrailer;
    this.ivSeasonDropdownArrow = ivSeasonDropdownArrow;
    this.ivTvShowPoster = ivTvShowPoster;
    this.ivTvShowRatingIcon = ivTvShowRatingIcon;
    this.seasonDropdownContainer = seasonDropdownContainer;
    this.spinnerSeasons = spinnerSeasons;
    this.tvTvShowGenres = tvTvShowGenres;
    this.tvTvShowOverview = tvTvShowOverview;
    this.tvTvShowQuality = tvTvShowQuality;
    this.tvTvShowRating = tvTvShowRating;
    this.tvTvShowReleased = tvTvShowReleased;
    this.tvTvShowRuntime = tvTvShowRuntime;
    this.tvTvShowTitle = tvTvShowTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has nothing to build LayoutParams from, so the root's layout_
   * attributes are dropped and the caller must add the root to a container itself.
   */
  @NonNull
  public static ContentTvShowTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentTvShowTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching LayoutParams; attachToRoot stays false
    // so inflate returns the layout root, not the parent, and bind can cast it.
    View root = inflater.inflate(R.layout.content_tv_show_tv, parent, false);
    // When attachToParent is true, parent must not be null, or addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root that was inflated elsewhere; it must be a ConstraintLayout with each required
   * id somewhere among its descendants.
   */
  @NonNull
  public static ContentTvShowTvBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id so it can be reported.
    int id;
    // Each failed lookup leaves this block early, skipping the constructor call and falling
    // through to the error path with id still set.
    missingId: {
      id = R.id.barrier1;
      // findChildViewById searches the descendants of rootView but not rootView itself, and
      // returns null when no view has the id; a view of another type with this id throws
      // ClassCastException at the assignment instead.
      Barrier barrier1 = ViewBindings.findChildViewById(rootView, id);
      if (barrier1 == null) {
        break missingId;
      }

      id = R.id.barrier2;
      Barrier barrier2 = ViewBindings.findChildViewById(rootView, id);
      if (barrier2 == null) {
        break missingId;
      }

      id = R.id.btn_tv_show_favorite;
      ImageView btnTvShowFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnTvShowFavorite == null) {
        break missingId;
      }

      id = R.id.btn_tv_show_overview_expand;
      TextView btnTvShowOverviewExpand = ViewBindings.findChildViewById(rootView, id);
      if (btnTvShowOverviewExpand == null) {
        break missingId;
      }

      id = R.id.btn_tv_show_trailer;
      TextView btnTvShowTrailer = ViewBindings.findChildViewById(rootView, id);
      if (btnTvShowTrailer == null) {
        break missingId;
      }

      id = R.id.iv_season_dropdown_arrow;
      ImageView ivSeasonDropdownArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivSeasonDropdownArrow == null) {
        break missingId;
      }

      id = R.id.iv_tv_show_poster;
      ImageView ivTvShowPoster = ViewBindings.findChildViewById(rootView, id);
      if (ivTvShowPoster == null) {
        break missingId;
      }

      id = R.id.iv_tv_show_rating_icon;
      ImageView ivTvShowRatingIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTvShowRatingIcon == null) {
        break missingId;
      }

      id = R.id.season_dropdown_container;
      LinearLayout seasonDropdownContainer = ViewBindings.findChildViewById(rootView, id);
      if (seasonDropdownContainer == null) {
        break missingId;
      }

      id = R.id.spinner_seasons;
      Spinner spinnerSeasons = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSeasons == null) {
        break missingId;
      }

      id = R.id.tv_tv_show_genres;
      TextView tvTvShowGenres = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowGenres == null) {
        break missingId;
      }

      id = R.id.tv_tv_show_overview;
      TextView tvTvShowOverview = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowOverview == null) {
        break missingId;
      }

      id = R.id.tv_tv_show_quality;
      TextView tvTvShowQuality = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowQuality == null) {
        break missingId;
      }

      id = R.id.tv_tv_show_rating;
      TextView tvTvShowRating = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowRating == null) {
        break missingId;
      }

      id = R.id.tv_tv_show_released;
      TextView tvTvShowReleased = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowReleased == null) {
        break missingId;
      }

      id = R.id.tv_tv_show_runtime;
      TextView tvTvShowRuntime = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowRuntime == null) {
        break missingId;
      }

      id = R.id.tv_tv_show_title;
      TextView tvTvShowTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowTitle == null) {
        break missingId;
      }

      // Reached only when all 17 lookups succeeded; the cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new ContentTvShowTvBinding((ConstraintLayout) rootView, barrier1, barrier2,
          btnTvShowFavorite, btnTvShowOverviewExpand, btnTvShowTrailer, ivSeasonDropdownArrow,
          ivTvShowPoster, ivTvShowRatingIcon, seasonDropdownContainer, spinnerSeasons,
          tvTvShowGenres, tvTvShowOverview, tvTvShowQuality, tvTvShowRating, tvTvShowReleased,
          tvTvShowRuntime, tvTvShowTitle);
    }
    // Example: if tv_tv_show_title is the only absent view, the sixteen earlier lookups succeed,
    // id is R.id.tv_tv_show_title, and getResourceName turns it into a name in
    // package:id/tv_tv_show_title form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means inflate and bind never hand back a partly bound
    // object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
