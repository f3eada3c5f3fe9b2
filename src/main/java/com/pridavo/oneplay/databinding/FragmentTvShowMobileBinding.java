/*
 * Binds the fragment_tv_show_mobile layout to twenty-four typed child references plus its
 * FrameLayout root. inflate produces the tree and calls bind, which resolves every id in a fixed
 * order, stops at the first one not found and throws NullPointerException with that id's resource
 * name. Only when all lookups succeed does bind call the private constructor. The holder never
 * changes afterward, and every field is non-null from construction on, so callers can use them
 * without checks as long as the layout keeps all these ids.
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

public final class FragmentTvShowMobileBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final LinearLayout btnFavoriteContainer;

  /**
   * AppCompatButton from androidx, so the layout element with this id must be that class or a
   * subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final AppCompatButton btnSeasonSelector;

  /**
   * Declared as a TextView, so callers get only the TextView API here, and the layout element with
   * this id must be a TextView or subclass.
   */
  @NonNull
  public final TextView btnSeeMore;

  @NonNull
  public final LinearLayout btnTrailerContainer;

  @NonNull
  public final CardView cvTvShowPoster;

  @NonNull
  public final ImageView ivFavorite;

  @NonNull
  public final ImageView ivTvShowPoster;

  @NonNull
  public final ImageView ivTvShowRatingIcon;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvCast;

  @NonNull
  public final RecyclerView rvEpisodes;

  @NonNull
  public final RecyclerView rvRecommendations;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final LinearLayout seasonSelectorContainer;

  @NonNull
  public final TextView tvCastLabel;

  @NonNull
  public final TextView tvEpisodeStatus;

  @NonNull
  public final TextView tvRecommendationsLabel;

  @NonNull
  public final TextView tvTvShowGenres;

  @NonNull
  public final TextView tvTvShowPlot;

  @NonNull
  public final TextView tvTvShowRating;

  @NonNull
  public final TextView tvTvShowReleased;

  @NonNull
  public final TextView tvTvShowTitle;

  /**
   * Many parameters share a type (nine TextViews, three RecyclerViews, three ImageViews, three
   * LinearLayouts), so the compiler cannot catch same-typed arguments passed in the wrong order;
   * this order must match the call in bind.
   */
  private FragmentTvShowMobileBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnBack, @NonNull LinearLayout btnFavoriteContainer,
      @NonNull AppCompatButton btnSeasonSelector, @NonNull TextView btnSeeMore,
      @NonNull LinearLayout btnTrailerContainer, @NonNull CardView cvTvShowPoster,
      @NonNull ImageView ivFavorite, @NonNull ImageView ivTvShowPoster,
      @NonNull ImageView ivTvShowRatingIcon, @NonNull FrameLayout loadingContainer,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvCast,
      @NonNull RecyclerView rvEpisodes, @NonNull RecyclerView rvRecommendations,
      @NonNull NestedScrollView scrollContent, @NonNull LinearLayout seasonSelectorContainer,
      @NonNull TextView tvCastLabel, @NonNull TextView tvEpisodeStatus,
      @NonNull TextView tvRecommendationsLabel, @NonNull TextView tvTvShowGenres,
      @NonNull TextView tvTvShowPlot, @NonNull TextView tvTvShowRating,
      @NonNull TextView tvTvShowReleased, @NonNull TextView tvTvShowTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnFavoriteContainer = btnFavoriteContainer;
    this.btnSeasonSelector = btnSeasonSelector;
    this.btnSeeMore = btnSeeMore;
    this.btnTrailerContainer = btnTrailerContainer;
    this.cvTvShowPoster = cvTvShowPoster;
    this.ivFavorite = ivFavorite;
    this.ivTvShowPoster = ivTvShowPoster;
    this.ivTvShowRatingIcon = ivTvShowRatingIcon;
    this.loadingContainer = loadingContainer;
    this.progressBar = progressBar;
    this.rvCast = rvCast;
    this.rvEpisodes = rvEpisodes;
    this.rvRecommendations = rvRecommendations;
    this.scrollContent = scrollContent;
    this.seasonSelectorContainer = seasonSelectorContainer;
    this.tvCastLabel = tvCastLabel;
    this.tvEpisodeStatus = tvEpisodeStatus;
    this.tvRecommendationsLabel = tvRecommendationsLabel;
    this.tvTvShowGenres = tvTvShowGenres;
    this.tvTvShowPlot = tvTvShowPlot;
    this.tvTvShowRating = tvTvShowRating;
    this.tvTvShowReleased = tvTvShowReleased;
    this.tvTvShowTitle = tvTvShowTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout that bind received, typed so no cast is needed.
    return rootView;
  }

  @NonNull
  public static FragmentTvShowMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is inflated without container layout params and left detached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTvShowMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from attaching; parent is used only for layout params, and the
    // attach is done explicitly below.
    View root = inflater.inflate(R.layout.fragment_tv_show_mobile, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true; a null parent makes this call throw
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTvShowMobileBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      // id is set before each search so a break leaves it naming the failed entry. For example, if
      // only rv_episodes is missing, the twelve lookups before it succeed, id becomes
      // R.id.rv_episodes, and the eleven after it are skipped.
      id = R.id.btn_back;
      // findChildViewById searches below rootView, not rootView itself, and yields null when no
      // descendant has the id.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_favorite_container;
      LinearLayout btnFavoriteContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnFavoriteContainer == null) {
        break missingId;
      }

      id = R.id.btn_season_selector;
      AppCompatButton btnSeasonSelector = ViewBindings.findChildViewById(rootView, id);
      if (btnSeasonSelector == null) {
        break missingId;
      }

      id = R.id.btn_see_more;
      // The generic lookup is assigned to TextView here, so a view with this id of an unrelated
      // class throws ClassCastException rather than producing null.
      TextView btnSeeMore = ViewBindings.findChildViewById(rootView, id);
      if (btnSeeMore == null) {
        break missingId;
      }

      id = R.id.btn_trailer_container;
      LinearLayout btnTrailerContainer = ViewBindings.findChildViewById(rootView, id);
      if (btnTrailerContainer == null) {
        break missingId;
      }

      id = R.id.cv_tv_show_poster;
      CardView cvTvShowPoster = ViewBindings.findChildViewById(rootView, id);
      if (cvTvShowPoster == null) {
        break missingId;
      }

      id = R.id.iv_favorite;
      ImageView ivFavorite = ViewBindings.findChildViewById(rootView, id);
      if (ivFavorite == null) {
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
      // rv_cast, rv_episodes and rv_recommendations are each resolved separately, so the layout
      // must contain all three RecyclerViews even if one stays empty.
      RecyclerView rvCast = ViewBindings.findChildViewById(rootView, id);
      if (rvCast == null) {
        break missingId;
      }

      id = R.id.rv_episodes;
      RecyclerView rvEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (rvEpisodes == null) {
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

      id = R.id.season_selector_container;
      LinearLayout seasonSelectorContainer = ViewBindings.findChildViewById(rootView, id);
      if (seasonSelectorContainer == null) {
        break missingId;
      }

      id = R.id.tv_cast_label;
      TextView tvCastLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCastLabel == null) {
        break missingId;
      }

      id = R.id.tv_episode_status;
      TextView tvEpisodeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeStatus == null) {
        break missingId;
      }

      id = R.id.tv_recommendations_label;
      TextView tvRecommendationsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRecommendationsLabel == null) {
        break missingId;
      }

      id = R.id.tv_tv_show_genres;
      TextView tvTvShowGenres = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowGenres == null) {
        break missingId;
      }

      id = R.id.tv_tv_show_plot;
      TextView tvTvShowPlot = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowPlot == null) {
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

      id = R.id.tv_tv_show_title;
      TextView tvTvShowTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowTitle == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, which throws ClassCastException for any other top-level
      // class; the argument order here must follow the constructor's parameters one for one.
      return new FragmentTvShowMobileBinding((FrameLayout) rootView, btnBack, btnFavoriteContainer,
          btnSeasonSelector, btnSeeMore, btnTrailerContainer, cvTvShowPoster, ivFavorite,
          ivTvShowPoster, ivTvShowRatingIcon, loadingContainer, progressBar, rvCast, rvEpisodes,
          rvRecommendations, scrollContent, seasonSelectorContainer, tvCastLabel, tvEpisodeStatus,
          tvRecommendationsLabel, tvTvShowGenres, tvTvShowPlot, tvTvShowRating, tvTvShowReleased,
          tvTvShowTitle);
    }
    // Reached only through a break; getResourceName converts the stored id into its
    // package-qualified entry name, so the message names the exact layout element that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
