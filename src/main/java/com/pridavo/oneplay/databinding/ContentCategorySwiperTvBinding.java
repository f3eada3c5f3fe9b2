/*
 * Binds the content_category_swiper_tv layout to typed fields. Both inflate methods inflate that
 * layout and send its root to bind. bind finds thirteen required descendants by id, including two
 * Guideline helpers and two plain View fields, and builds an instance only when all of them exist.
 * The root must be a ConstraintLayout. Because every field is final and set through the private
 * constructor, a binding never holds a null view.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

/**
 * Each instance mirrors one inflated or bound tree. The ConstraintLayout root is reachable only
 * through getRoot.
 */
public final class ContentCategorySwiperTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as TextView, so whatever view the layout gives this id must be a TextView or a subclass
   * of it, or bind fails on the cast.
   */
  @NonNull
  public final TextView btnSwiperWatchNow;

  @NonNull
  public final Guideline guidelineBackdropStart;

  @NonNull
  public final Guideline guidelineTextEnd;

  @NonNull
  public final ImageView ivSwiperBackdrop;

  @NonNull
  public final LinearLayout llDotsIndicator;

  @NonNull
  public final TextView tvSwiperOverview;

  @NonNull
  public final TextView tvSwiperQuality;

  @NonNull
  public final TextView tvSwiperRating;

  @NonNull
  public final TextView tvSwiperReleased;

  @NonNull
  public final TextView tvSwiperTitle;

  @NonNull
  public final TextView tvSwiperTvShowLastEpisode;

  @NonNull
  public final View viewSwiperFadeBottom;

  @NonNull
  public final View viewSwiperGradient;

  /**
   * Only bind calls this constructor, and it does so after every lookup has returned a non-null
   * view.
   */
  private ContentCategorySwiperTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnSwiperWatchNow, @NonNull Guideline guidelineBackdropStart,
      @NonNull Guideline guidelineTextEnd, @NonNull ImageView ivSwiperBackdrop,
      @NonNull LinearLayout llDotsIndicator, @NonNull TextView tvSwiperOverview,
      @NonNull TextView tvSwiperQuality, @NonNull TextView tvSwiperRating,
      @NonNull TextView tvSwiperReleased, @NonNull TextView tvSwiperTitle,
      @NonNull TextView tvSwiperTvShowLastEpisode, @NonNull View viewSwiperFadeBottom,
      @NonNull View viewSwiperGradient) {
    this.rootView = rootView;
    this.btnSwiperWatchNow = btnSwiperWatchNow;
    this.guidelineBackdropStart = guidelineBackdropStart;
    this.guidelineTextEnd = guidelineTextEnd;
    this.ivSwiperBackdrop = ivSwiperBackdrop;
    this.llDotsIndicator = llDotsIndicator;
    this.tvSwiperOverview = tvSwiperOverview;
    this.tvSwiperQuality = tvSwiperQuality;
    this.tvSwiperRating = tvSwiperRating;
    this.tvSwiperReleased = tvSwiperReleased;
    this.tvSwiperTitle = tvSwiperTitle;
    this.tvSwiperTvShowLastEpisode = tvSwiperTvShowLastEpisode;
    this.viewSwiperFadeBottom = viewSwiperFadeBottom;
    this.viewSwiperGradient = viewSwiperGradient;
  }

  /**
   * Returns the root as ConstraintLayout, the same object that was passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentCategorySwiperTvBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent-based layout params. Attaching it is up to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentCategorySwiperTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflated root, not the parent, comes back. The parent
    // argument is still used to generate layout params.
    View root = inflater.inflate(R.layout.content_category_swiper_tv, parent, false);
    // When the flag is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentCategorySwiperTvBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The only success path is the return inside this block. Every break skips it and reaches the
    // throw.
    missingId: {
      id = R.id.btn_swiper_watch_now;
      TextView btnSwiperWatchNow = ViewBindings.findChildViewById(rootView, id);
      if (btnSwiperWatchNow == null) {
        break missingId;
      }

      id = R.id.guideline_backdrop_start;
      // Guidelines are views in the tree, so they are found by id like the other children, and a
      // missing guideline fails bind in the same way.
      Guideline guidelineBackdropStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBackdropStart == null) {
        break missingId;
      }

      id = R.id.guideline_text_end;
      Guideline guidelineTextEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTextEnd == null) {
        break missingId;
      }

      id = R.id.iv_swiper_backdrop;
      // For example, if both guidelines are found but the backdrop image is not, id still holds
      // iv_swiper_backdrop when the block is left, and the exception names it.
      ImageView ivSwiperBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (ivSwiperBackdrop == null) {
        break missingId;
      }

      id = R.id.ll_dots_indicator;
      LinearLayout llDotsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (llDotsIndicator == null) {
        break missingId;
      }

      id = R.id.tv_swiper_overview;
      TextView tvSwiperOverview = ViewBindings.findChildViewById(rootView, id);
      if (tvSwiperOverview == null) {
        break missingId;
      }

      id = R.id.tv_swiper_quality;
      TextView tvSwiperQuality = ViewBindings.findChildViewById(rootView, id);
      if (tvSwiperQuality == null) {
        break missingId;
      }

      id = R.id.tv_swiper_rating;
      TextView tvSwiperRating = ViewBindings.findChildViewById(rootView, id);
      if (tvSwiperRating == null) {
        break missingId;
      }

      id = R.id.tv_swiper_released;
      TextView tvSwiperReleased = ViewBindings.findChildViewById(rootView, id);
      if (tvSwiperReleased == null) {
        break missingId;
      }

      id = R.id.tv_swiper_title;
      TextView tvSwiperTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSwiperTitle == null) {
        break missingId;
      }

      id = R.id.tv_swiper_tv_show_last_episode;
      TextView tvSwiperTvShowLastEpisode = ViewBindings.findChildViewById(rootView, id);
      if (tvSwiperTvShowLastEpisode == null) {
        break missingId;
      }

      id = R.id.view_swiper_fade_bottom;
      // These two fields are typed as plain View, so any view class carrying these ids is accepted
      // here.
      View viewSwiperFadeBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewSwiperFadeBottom == null) {
        break missingId;
      }

      id = R.id.view_swiper_gradient;
      View viewSwiperGradient = ViewBindings.findChildViewById(rootView, id);
      if (viewSwiperGradient == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout. Another root type throws
      // ClassCastException after all thirteen lookups have passed.
      return new ContentCategorySwiperTvBinding((ConstraintLayout) rootView, btnSwiperWatchNow,
          guidelineBackdropStart, guidelineTextEnd, ivSwiperBackdrop, llDotsIndicator,
          tvSwiperOverview, tvSwiperQuality, tvSwiperRating, tvSwiperReleased, tvSwiperTitle,
          tvSwiperTvShowLastEpisode, viewSwiperFadeBottom, viewSwiperGradient);
    }
    // Converts the failing integer id into its package:type/entry resource name, which makes the
    // exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
