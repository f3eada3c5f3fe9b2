/*
 * Binds a large browsing layout to typed fields. It holds a header section (backdrop image,
 * several header TextViews, two Guidelines, gradient and fade Views), a categories container, a
 * shows container, three leanback VerticalGridViews, a RecyclerView and a loading-indicator
 * sub-binding. inflate inflates the layout detached, optionally attaches it, and calls bind. bind
 * looks up 23 required children in alphabetical order of their id names. It builds the binding
 * only when all 23 are found and otherwise throws a NullPointerException naming the first missing
 * id. getRoot returns the LinearLayout root.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class FragmentTvShowsTvBinding implements ViewBinding {
  /**
   * Cast from the view passed to bind only after all 23 lookups succeed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout categoriesContainer;

  /**
   * Guideline is a ConstraintLayout helper view, but bind still requires both guidelines by id
   * like any other child; removing one from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guidelineBackdropStart;

  @NonNull
  public final Guideline guidelineTextEnd;

  @NonNull
  public final ConstraintLayout headerContainer;

  /**
   * Stored as a nested binding rather than a View; bind builds it from the view found under
   * is_loading.
   */
  @NonNull
  public final LayoutIsLoadingTvBinding isLoading;

  @NonNull
  public final ImageView ivHeaderBackdrop;

  /**
   * The RecyclerView and all three VerticalGridViews are required together, so none can be dropped
   * from this layout without bind throwing.
   */
  @NonNull
  public final RecyclerView rvTvShowsMobile;

  @NonNull
  public final TextView tvBrowseHeading;

  @NonNull
  public final TextView tvHeaderCast;

  @NonNull
  public final TextView tvHeaderCategoryLabel;

  @NonNull
  public final TextView tvHeaderCount;

  @NonNull
  public final TextView tvHeaderDescription;

  @NonNull
  public final TextView tvHeaderDirector;

  @NonNull
  public final TextView tvHeaderMeta;

  @NonNull
  public final TextView tvHeaderRating;

  @NonNull
  public final TextView tvHeaderTitle;

  @NonNull
  public final FrameLayout tvShowsContainer;

  @NonNull
  public final VerticalGridView vgvCategories;

  @NonNull
  public final VerticalGridView vgvSeasons;

  @NonNull
  public final VerticalGridView vgvTvShows;

  /**
   * These three are typed as plain View, so callers get only View methods on them without a cast.
   */
  @NonNull
  public final View viewBottomFade;

  @NonNull
  public final View viewHeaderFadeBottom;

  @NonNull
  public final View viewHeaderGradient;

  /**
   * Takes 24 views, the root plus one per lookup in bind, in the same alphabetical order. Private,
   * so only bind creates instances, after its null checks.
   */
  private FragmentTvShowsTvBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout categoriesContainer, @NonNull Guideline guidelineBackdropStart,
      @NonNull Guideline guidelineTextEnd, @NonNull ConstraintLayout headerContainer,
      @NonNull LayoutIsLoadingTvBinding isLoading, @NonNull ImageView ivHeaderBackdrop,
      @NonNull RecyclerView rvTvShowsMobile, @NonNull TextView tvBrowseHeading,
      @NonNull TextView tvHeaderCast, @NonNull TextView tvHeaderCategoryLabel,
      @NonNull TextView tvHeaderCount, @NonNull TextView tvHeaderDescription,
      @NonNull TextView tvHeaderDirector, @NonNull TextView tvHeaderMeta,
      @NonNull TextView tvHeaderRating, @NonNull TextView tvHeaderTitle,
      @NonNull FrameLayout tvShowsContainer, @NonNull VerticalGridView vgvCategories,
      @NonNull VerticalGridView vgvSeasons, @NonNull VerticalGridView vgvTvShows,
      @NonNull View viewBottomFade, @NonNull View viewHeaderFadeBottom,
      @NonNull View viewHeaderGradient) {
    this.rootView = rootView;
    this.categoriesContainer = categoriesContainer;
    this.guidelineBackdropStart = guidelineBackdropStart;
    this.guidelineTextEnd = guidelineTextEnd;
    this.headerContainer = headerContainer;
    this.isLoading = isLoading;
    this.ivHeaderBackdrop = ivHeaderBackdrop;
    this.rvTvShowsMobile = rvTvShowsMobile;
    this.tvBrowseHeading = tvBrowseHeading;
    this.tvHeaderCast = tvHeaderCast;
    this.tvHeaderCategoryLabel = tvHeaderCategoryLabel;
    this.tvHeaderCount = tvHeaderCount;
    this.tvHeaderDescription = tvHeaderDescription;
    this.tvHeaderDirector = tvHeaderDirector;
    this.tvHeaderMeta = tvHeaderMeta;
    this.tvHeaderRating = tvHeaderRating;
    this.tvHeaderTitle = tvHeaderTitle;
    this.tvShowsContainer = tvShowsContainer;
    this.vgvCategories = vgvCategories;
    this.vgvSeasons = vgvSeasons;
    this.vgvTvShows = vgvTvShows;
    this.viewBottomFade = viewBottomFade;
    this.viewHeaderFadeBottom = viewHeaderFadeBottom;
    this.viewHeaderGradient = viewHeaderGradient;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTvShowsTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTvShowsTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False makes the inflater return the inflated LinearLayout rather than parent. This is the
    // view bind expects and casts.
    View root = inflater.inflate(R.layout.fragment_tv_shows_tv, parent, false);
    if (attachToParent) {
      // Taken only when attachToParent is true, and then parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTvShowsTvBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    // The ids are checked alphabetically: categories_container first, view_header_gradient last.
    // If tv_header_meta and vgv_seasons are both missing, the message names tv_header_meta because
    // it comes first. A new required view keeps this rule only if it is inserted at its
    // alphabetical place.
    missingId: {
      id = R.id.categories_container;
      // The generic lookup casts to the declared type on assignment. An id that exists on a
      // different view class throws ClassCastException here instead of breaking out.
      LinearLayout categoriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoriesContainer == null) {
        break missingId;
      }

      id = R.id.guideline_backdrop_start;
      Guideline guidelineBackdropStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBackdropStart == null) {
        break missingId;
      }

      id = R.id.guideline_text_end;
      Guideline guidelineTextEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTextEnd == null) {
        break missingId;
      }

      id = R.id.header_container;
      ConstraintLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.is_loading;
      // Found as a plain View because the binding stores the wrapper built on the next step, not
      // the view itself.
      View isLoading = ViewBindings.findChildViewById(rootView, id);
      if (isLoading == null) {
        break missingId;
      }
      // Wrapping happens immediately after the null check, before the remaining 18 lookups. Any
      // failure in wrapping therefore surfaces before later missing ids are checked.
      LayoutIsLoadingTvBinding binding_isLoading = LayoutIsLoadingTvBinding.bind(isLoading);

      id = R.id.iv_header_backdrop;
      ImageView ivHeaderBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (ivHeaderBackdrop == null) {
        break missingId;
      }

      id = R.id.rv_tv_shows_mobile;
      RecyclerView rvTvShowsMobile = ViewBindings.findChildViewById(rootView, id);
      if (rvTvShowsMobile == null) {
        break missingId;
      }

      id = R.id.tv_browse_heading;
      TextView tvBrowseHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvBrowseHeading == null) {
        break missingId;
      }

      id = R.id.tv_header_cast;
      TextView tvHeaderCast = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderCast == null) {
        break missingId;
      }

      id = R.id.tv_header_category_label;
      TextView tvHeaderCategoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderCategoryLabel == null) {
        break missingId;
      }

      id = R.id.tv_header_count;
      TextView tvHeaderCount = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderCount == null) {
        break missingId;
      }

      id = R.id.tv_header_description;
      TextView tvHeaderDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderDescription == null) {
        break missingId;
      }

      id = R.id.tv_header_director;
      TextView tvHeaderDirector = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderDirector == null) {
        break missingId;
      }

      id = R.id.tv_header_meta;
      TextView tvHeaderMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderMeta == null) {
        break missingId;
      }

      id = R.id.tv_header_rating;
      TextView tvHeaderRating = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderRating == null) {
        break missingId;
      }

      id = R.id.tv_header_title;
      TextView tvHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTitle == null) {
        break missingId;
      }

      id = R.id.tv_shows_container;
      FrameLayout tvShowsContainer = ViewBindings.findChildViewById(rootView, id);
      if (tvShowsContainer == null) {
        break missingId;
      }

      id = R.id.vgv_categories;
      VerticalGridView vgvCategories = ViewBindings.findChildViewById(rootView, id);
      if (vgvCategories == null) {
        break missingId;
      }

      id = R.id.vgv_seasons;
      VerticalGridView vgvSeasons = ViewBindings.findChildViewById(rootView, id);
      if (vgvSeasons == null) {
        break missingId;
      }

      id = R.id.vgv_tv_shows;
      VerticalGridView vgvTvShows = ViewBindings.findChildViewById(rootView, id);
      if (vgvTvShows == null) {
        break missingId;
      }

      id = R.id.view_bottom_fade;
      View viewBottomFade = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomFade == null) {
        break missingId;
      }

      id = R.id.view_header_fade_bottom;
      View viewHeaderFadeBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewHeaderFadeBottom == null) {
        break missingId;
      }

      id = R.id.view_header_gradient;
      View viewHeaderGradient = ViewBindings.findChildViewById(rootView, id);
      if (viewHeaderGradient == null) {
        break missingId;
      }

      // Reached only when all 23 lookups are non-null. The LinearLayout cast here throws
      // ClassCastException for any other root type.
      return new FragmentTvShowsTvBinding((LinearLayout) rootView, categoriesContainer,
          guidelineBackdropStart, guidelineTextEnd, headerContainer, binding_isLoading,
          ivHeaderBackdrop, rvTvShowsMobile, tvBrowseHeading, tvHeaderCast, tvHeaderCategoryLabel,
          tvHeaderCount, tvHeaderDescription, tvHeaderDirector, tvHeaderMeta, tvHeaderRating,
          tvHeaderTitle, tvShowsContainer, vgvCategories, vgvSeasons, vgvTvShows, viewBottomFade,
          viewHeaderFadeBottom, viewHeaderGradient);
    }
    // getResourceName gives the full "package:id/entry" name. A missing vgv_seasons is therefore
    // reported ending in id/vgv_seasons.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
