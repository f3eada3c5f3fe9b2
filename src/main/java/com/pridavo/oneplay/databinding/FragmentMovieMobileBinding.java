/*
 * Maps the views of the mobile movie detail layout to typed final fields, so callers reach each
 * view without their own id lookups. A caller gets an instance from either inflate overload, which
 * inflates R.layout.fragment_movie_mobile and passes the root to bind, or by calling bind on a
 * view it already inflated. bind looks up 24 child views in a fixed sequence and builds the object
 * only when every one is found. The first absent view ends the search and raises a
 * NullPointerException naming its resource. After construction the instance keeps the references
 * it was given and never reassigns them.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

/**
 * Exposes the 24 child views as public final fields and the root through getRoot, which is what
 * the ViewBinding interface requires.
 */
public final class FragmentMovieMobileBinding implements ViewBinding {
  /**
   * Top-level FrameLayout of the layout. bind casts the passed view to this type, so a root of any
   * other class fails with a ClassCastException rather than the missing-view message.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final LinearLayout btnFavoriteContainer;

  @NonNull
  public final AppCompatButton btnPlay;

  @NonNull
  public final TextView btnSeeMore;

  @NonNull
  public final LinearLayout btnTrailerContainer;

  @NonNull
  public final CardView cvMoviePoster;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View durationSeparator;

  @NonNull
  public final ImageView ivFavorite;

  @NonNull
  public final ImageView ivMoviePoster;

  @NonNull
  public final ImageView ivMovieRatingIcon;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * rvCast and rvRecommendations are handed over bare: bind sets no adapter or layout manager on
   * them, so the caller must do that.
   */
  @NonNull
  public final RecyclerView rvCast;

  @NonNull
  public final RecyclerView rvRecommendations;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final TextView tvAdultBadge;

  @NonNull
  public final TextView tvCastLabel;

  @NonNull
  public final TextView tvMovieDuration;

  @NonNull
  public final TextView tvMovieGenres;

  @NonNull
  public final TextView tvMoviePlot;

  @NonNull
  public final TextView tvMovieRating;

  @NonNull
  public final TextView tvMovieReleased;

  @NonNull
  public final TextView tvMovieTitle;

  @NonNull
  public final TextView tvRecommendationsLabel;

  /**
   * Private, so the only path to an instance is bind, which passes a non-null reference for every
   * parameter after checking each lookup.
   */
  private FragmentMovieMobileBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull LinearLayout btnFavoriteContainer, @NonNull AppCompatButton btnPlay,
      @NonNull TextView btnSeeMore, @NonNull LinearLayout btnTrailerContainer,
      @NonNull CardView cvMoviePoster, @NonNull View durationSeparator, @NonNull ImageView ivFavorite,
      @NonNull ImageView ivMoviePoster, @NonNull ImageView ivMovieRatingIcon,
      @NonNull FrameLayout loadingContainer, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvCast, @NonNull RecyclerView rvRecommendations,
      @NonNull NestedScrollView scrollContent, @NonNull TextView tvAdultBadge,
      @NonNull TextView tvCastLabel, @NonNull TextView tvMovieDuration,
      @NonNull TextView tvMovieGenres, @NonNull TextView tvMoviePlot, @NonNull TextView tvMovieRating,
      @NonNull TextView tvMovieReleased, @NonNull TextView tvMovieTitle,
      @NonNull TextView tvRecommendationsLabel) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnFavoriteContainer = btnFavoriteContainer;
    this.btnPlay = btnPlay;
    this.btnSeeMore = btnSeeMore;
    this.btnTrailerContainer = btnTrailerContainer;
    this.cvMoviePoster = cvMoviePoster;
    this.durationSeparator = durationSeparator;
    this.ivFavorite = ivFavorite;
    this.ivMoviePoster = ivMoviePoster;
    this.ivMovieRatingIcon = ivMovieRatingIcon;
    this.loadingContainer = loadingContainer;
    this.progressBar = progressBar;
    this.rvCast = rvCast;
    this.rvRecommendations = rvRecommendations;
    this.scrollContent = scrollContent;
    this.tvAdultBadge = tvAdultBadge;
    this.tvCastLabel = tvCastLabel;
    this.tvMovieDuration = tvMovieDuration;
    this.tvMovieGenres = tvMovieGenres;
    this.tvMoviePlot = tvMoviePlot;
    this.tvMovieRating = tvMovieRating;
    this.tvMovieReleased = tvMovieReleased;
    this.tvMovieTitle = tvMovieTitle;
    this.tvRecommendationsLabel = tvRecommendationsLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMovieMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is inflated without parent layout parameters and
    // stays detached; the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMovieMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when attachToParent is true, so the inflater
    // returns the layout root itself rather than the parent. When a parent is given, it still
    // supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_movie_mobile, parent, false);
    // A true flag with a null parent makes addView throw a NullPointerException, so callers asking
    // to attach must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated view whose tree contains the expected ids, not only on views
   * produced by inflate.
   */
  @NonNull
  public static FragmentMovieMobileBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Every failed check breaks out of this labeled block to the error path below. The success
    // path returns inside the block, so the code after it runs only when a view is missing, with
    // id holding the last id tried.
    missingId: {
      // The order of these checks decides which id is reported when several are missing: if both
      // btn_back and btn_play are absent, only btn_back is named.
      id = R.id.btn_back;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself. Its result is cast to the declared type at assignment, so a view with this id but
      // another class throws ClassCastException.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_favorite_container;
      LinearLayout btnFavoriteContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnFavoriteContainer == null) {
        break missingId;
      }

      id = R.id.btn_play;
      AppCompatButton btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_see_more;
      TextView btnSeeMore = ViewBindings.findChildViewById(rootView, id);
      if (btnSeeMore == null) {
        break missingId;
      }

      id = R.id.btn_trailer_container;
      LinearLayout btnTrailerContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnTrailerContainer == null) {
        break missingId;
      }

      id = R.id.cv_movie_poster;
      CardView cvMoviePoster = ViewBindings.findChildViewById(rootView, id);
      if (cvMoviePoster == null) {
        break missingId;
      }

      id = R.id.duration_separator;
      View durationSeparator = ViewBindings.findChildViewById(rootView, id);
      if (durationSeparator == null) {
        break missingId;
      }

      id = R.id.iv_favorite;
      ImageView ivFavorite = ViewBindings.findChildViewById(rootView, id);
      if (ivFavorite == null) {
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

      id = R.id.loading_container;
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rv_cast;
      RecyclerView rvCast = ViewBindings.findChildViewById(rootView, id);
      if (rvCast == null) {
        break missingId;
      }

      id = R.id.rv_recommendations;
      RecyclerView rvRecommendations = ViewBindings.findChildViewById(rootView, id);
      if (rvRecommendations == null) {
        break missingId;
      }

      id = R.id.scroll_content;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.tv_adult_badge;
      TextView tvAdultBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvAdultBadge == null) {
        break missingId;
      }

      id = R.id.tv_cast_label;
      TextView tvCastLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCastLabel == null) {
        break missingId;
      }

      id = R.id.tv_movie_duration;
      TextView tvMovieDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieDuration == null) {
        break missingId;
      }

      id = R.id.tv_movie_genres;
      TextView tvMovieGenres = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieGenres == null) {
        break missingId;
      }

      id = R.id.tv_movie_plot;
      TextView tvMoviePlot = ViewBindings.findChildViewById(rootView, id);
      if (tvMoviePlot == null) {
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

      id = R.id.tv_movie_title;
      TextView tvMovieTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieTitle == null) {
        break missingId;
      }

      id = R.id.tv_recommendations_label;
      TextView tvRecommendationsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRecommendationsLabel == null) {
        break missingId;
      }

      // The cast to FrameLayout happens only after all 24 lookups succeed, so a wrong root type is
      // reported only when every child id is present.
      return new FragmentMovieMobileBinding((FrameLayout) rootView, btnBack, btnFavoriteContainer,
          btnPlay, btnSeeMore, btnTrailerContainer, cvMoviePoster, durationSeparator, ivFavorite,
          ivMoviePoster, ivMovieRatingIcon, loadingContainer, progressBar, rvCast, rvRecommendations,
          scrollContent, tvAdultBadge, tvCastLabel, tvMovieDuration, tvMovieGenres, tvMoviePlot,
          tvMovieRating, tvMovieReleased, tvMovieTitle, tvRecommendationsLabel);
    }
    // The full resource name identifies the missing view, e.g. "com.pridavo.oneplay:id/btn_back"
    // when the back button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is raised even though nothing was dereferenced; its message carries
    // the full resource name of the first missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
