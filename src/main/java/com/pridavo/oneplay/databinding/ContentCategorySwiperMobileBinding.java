/*
 * Binds the views of the content_category_swiper_mobile layout to typed fields. Both inflate
 * methods build the view tree from that layout and pass its root to bind. bind looks up fourteen
 * required descendants by id and creates an instance only when every one of them is found. The
 * fields are final and set once in the private constructor, so a binding always holds a full set
 * of non-null views from one tree. A missing view makes bind throw rather than return a partial
 * binding, and the root itself must be a FrameLayout because bind casts it.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

/**
 * Each instance refers to exactly one view tree. rootView stays private and is reached only
 * through getRoot, while the child views are exposed as public final fields.
 */
public final class ContentCategorySwiperMobileBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton btnSwiperWatchNowMobile;

  @NonNull
  public final ImageView ivSwiperBackdropMobile;

  @NonNull
  public final ImageView ivSwiperRatingIconMobile;

  @NonNull
  public final LinearLayout llDotsIndicatorMobile;

  @NonNull
  public final CardView mobileHomeHeroCard;

  @NonNull
  public final LinearLayout mobileHomeHeroContent;

  @NonNull
  public final TextView tvAdultBadge;

  @NonNull
  public final TextView tvSwiperMetadataMobile;

  @NonNull
  public final TextView tvSwiperOverviewMobile;

  @NonNull
  public final TextView tvSwiperQualityMobile;

  @NonNull
  public final TextView tvSwiperRatingMobile;

  @NonNull
  public final TextView tvSwiperReleasedMobile;

  @NonNull
  public final TextView tvSwiperTitleMobile;

  @NonNull
  public final TextView tvSwiperTvShowLastEpisodeMobile;

  /**
   * The constructor is private, so bind is the only way to get an instance. This means every
   * argument has already been checked for null against rootView's tree.
   */
  private ContentCategorySwiperMobileBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatButton btnSwiperWatchNowMobile, @NonNull ImageView ivSwiperBackdropMobile,
      @NonNull ImageView ivSwiperRatingIconMobile, @NonNull LinearLayout llDotsIndicatorMobile,
      @NonNull CardView mobileHomeHeroCard, @NonNull LinearLayout mobileHomeHeroContent,
      @NonNull TextView tvAdultBadge, @NonNull TextView tvSwiperMetadataMobile,
      @NonNull TextView tvSwiperOverviewMobile, @NonNull TextView tvSwiperQualityMobile,
      @NonNull TextView tvSwiperRatingMobile, @NonNull TextView tvSwiperReleasedMobile,
      @NonNull TextView tvSwiperTitleMobile, @NonNull TextView tvSwiperTvShowLastEpisodeMobile) {
    this.rootView = rootView;
    this.btnSwiperWatchNowMobile = btnSwiperWatchNowMobile;
    this.ivSwiperBackdropMobile = ivSwiperBackdropMobile;
    this.ivSwiperRatingIconMobile = ivSwiperRatingIconMobile;
    this.llDotsIndicatorMobile = llDotsIndicatorMobile;
    this.mobileHomeHeroCard = mobileHomeHeroCard;
    this.mobileHomeHeroContent = mobileHomeHeroContent;
    this.tvAdultBadge = tvAdultBadge;
    this.tvSwiperMetadataMobile = tvSwiperMetadataMobile;
    this.tvSwiperOverviewMobile = tvSwiperOverviewMobile;
    this.tvSwiperQualityMobile = tvSwiperQualityMobile;
    this.tvSwiperRatingMobile = tvSwiperRatingMobile;
    this.tvSwiperReleasedMobile = tvSwiperReleasedMobile;
    this.tvSwiperTitleMobile = tvSwiperTitleMobile;
    this.tvSwiperTvShowLastEpisodeMobile = tvSwiperTvShowLastEpisodeMobile;
  }

  /**
   * Returns the same object that bind received, typed as FrameLayout instead of View so callers
   * can use it without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentCategorySwiperMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment. The root therefore gets no layout params from a
    // container, and the caller must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentCategorySwiperMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater create layout params suited to that
    // parent while still returning the inflated root instead of the parent, and that root is what
    // bind must receive.
    View root = inflater.inflate(R.layout.content_category_swiper_mobile, parent, false);
    // Attaching is done by hand after inflation. A true flag therefore requires a non-null parent,
    // because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind always receives the freshly inflated layout root, whether or not it was attached, so
    // getRoot on the result returns that root.
    return bind(root);
  }

  @NonNull
  public static ContentCategorySwiperMobileBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The label is only a break target. The return inside the block is the sole way to succeed,
    // and any break falls through to the throw below.
    missingId: {
      id = R.id.btn_swiper_watch_now_mobile;
      // findChildViewById searches the descendants of rootView and returns null when no view has
      // this id. The result is cast to the variable's type, so a view of another class carrying
      // this id fails with ClassCastException.
      AppCompatButton btnSwiperWatchNowMobile = ViewBindings.findChildViewById(rootView, id);
      if (btnSwiperWatchNowMobile == null) {
        break missingId;
      }

      id = R.id.iv_swiper_backdrop_mobile;
      ImageView ivSwiperBackdropMobile = ViewBindings.findChildViewById(rootView, id);
      if (ivSwiperBackdropMobile == null) {
        break missingId;
      }

      id = R.id.iv_swiper_rating_icon_mobile;
      ImageView ivSwiperRatingIconMobile = ViewBindings.findChildViewById(rootView, id);
      if (ivSwiperRatingIconMobile == null) {
        break missingId;
      }

      id = R.id.ll_dots_indicator_mobile;
      LinearLayout llDotsIndicatorMobile = ViewBindings.findChildViewById(rootView, id);
      if (llDotsIndicatorMobile == null) {
        break missingId;
      }

      // For example, if the card is absent, the button, both images and the dots row are found
      // first. id is then left as mobile_home_hero_card, that name goes into the message, and the
      // views after it are never searched.
      id = R.id.mobile_home_hero_card;
      CardView mobileHomeHeroCard = ViewBindings.findChildViewById(rootView, id);
      if (mobileHomeHeroCard == null) {
        break missingId;
      }

      id = R.id.mobile_home_hero_content;
      LinearLayout mobileHomeHeroContent = ViewBindings.findChildViewById(rootView, id);
      if (mobileHomeHeroContent == null) {
        break missingId;
      }

      id = R.id.tv_adult_badge;
      TextView tvAdultBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvAdultBadge == null) {
        break missingId;
      }

      id = R.id.tv_swiper_metadata_mobile;
      TextView tvSwiperMetadataMobile = ViewBindings.findChildViewById(rootView, id);
      if (tvSwiperMetadataMobile == null) {
        break missingId;
      }

      id = R.id.tv_swiper_overview_mobile;
      TextView tvSwiperOverviewMobile = ViewBindings.findChildViewById(rootView, id);
      if (tvSwiperOverviewMobile == null) {
        break missingId;
      }

      id = R.id.tv_swiper_quality_mobile;
      TextView tvSwiperQualityMobile = ViewBindings.findChildViewById(rootView, id);
      if (tvSwiperQualityMobile == null) {
        break missingId;
      }

      id = R.id.tv_swiper_rating_mobile;
      TextView tvSwiperRatingMobile = ViewBindings.findChildViewById(rootView, id);
      if (tvSwiperRatingMobile == null) {
        break missingId;
      }

      id = R.id.tv_swiper_released_mobile;
      TextView tvSwiperReleasedMobile = ViewBindings.findChildViewById(rootView, id);
      if (tvSwiperReleasedMobile == null) {
        break missingId;
      }

      id = R.id.tv_swiper_title_mobile;
      TextView tvSwiperTitleMobile = ViewBindings.findChildViewById(rootView, id);
      if (tvSwiperTitleMobile == null) {
        break missingId;
      }

      id = R.id.tv_swiper_tv_show_last_episode_mobile;
      TextView tvSwiperTvShowLastEpisodeMobile = ViewBindings.findChildViewById(rootView, id);
      if (tvSwiperTvShowLastEpisodeMobile == null) {
        break missingId;
      }

      // The cast requires the bound tree's root to be a FrameLayout. Any other root type fails
      // here with ClassCastException, even after all fourteen lookups have succeeded.
      return new ContentCategorySwiperMobileBinding((FrameLayout) rootView, btnSwiperWatchNowMobile,
          ivSwiperBackdropMobile, ivSwiperRatingIconMobile, llDotsIndicatorMobile, mobileHomeHeroCard,
          mobileHomeHeroContent, tvAdultBadge, tvSwiperMetadataMobile, tvSwiperOverviewMobile,
          tvSwiperQualityMobile, tvSwiperRatingMobile, tvSwiperReleasedMobile, tvSwiperTitleMobile,
          tvSwiperTvShowLastEpisodeMobile);
    }
    // getResourceName turns the failing integer id into its full package:type/entry name. A
    // missing badge, for example, is reported with a name ending in id/tv_adult_badge.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a missing view as a NullPointerException that carries that name. No binding
    // object is returned in this case.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
