/*
 * Holds direct, typed references to the views of the fragment_movies_tv layout, so callers reach
 * each view through a field instead of searching the tree by id. Control runs from either inflate
 * overload, which builds the view tree, into bind, which looks up every required child by id and
 * passes them to the private constructor. Callers may also call bind directly on a tree they
 * inflated themselves. The binding keeps no state besides these final references and the root, and
 * the isLoading field is itself a nested binding over an included layout. A missing id or a root
 * that is not a LinearLayout makes bind throw rather than return a partly filled binding.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class FragmentMoviesTvBinding implements ViewBinding {
  /**
   * Top of the layout tree as passed to bind; bind casts it to LinearLayout, so the layout's root
   * element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnMyList;

  @NonNull
  public final Button btnPlay;

  @NonNull
  public final Button btnPlayer;

  @NonNull
  public final Button btnTrailer;

  @NonNull
  public final LinearLayout categoriesContainer;

  @NonNull
  public final Guideline guidelineBackdropStart;

  @NonNull
  public final Guideline guidelineTextEnd;

  @NonNull
  public final ConstraintLayout headerContainer;

  /**
   * Not a plain view: bind finds the included layout's root under is_loading and wraps it in its
   * own LayoutIsLoadingTvBinding, so that layout's children are reached through this nested
   * binding.
   */
  @NonNull
  public final LayoutIsLoadingTvBinding isLoading;

  @NonNull
  public final ImageView ivHeaderBackdrop;

  @NonNull
  public final LinearLayout llActionButtons;

  @NonNull
  public final FrameLayout moviesContainer;

  @NonNull
  public final RecyclerView rvMoviesMobile;

  @NonNull
  public final TextView tvAdultBadge;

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
  public final VerticalGridView vgvCategories;

  @NonNull
  public final VerticalGridView vgvMovies;

  @NonNull
  public final View viewBottomFade;

  @NonNull
  public final View viewHeaderFadeBottom;

  @NonNull
  public final View viewHeaderGradient;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each field is assigned a
   * non-null view exactly once and never changes afterwards.
   */
  private FragmentMoviesTvBinding(@NonNull LinearLayout rootView, @NonNull Button btnMyList,
      @NonNull Button btnPlay, @NonNull Button btnPlayer, @NonNull Button btnTrailer,
      @NonNull LinearLayout categoriesContainer, @NonNull Guideline guidelineBackdropStart,
      @NonNull Guideline guidelineTextEnd, @NonNull ConstraintLayout headerContainer,
      @NonNull LayoutIsLoadingTvBinding isLoading, @NonNull ImageView ivHeaderBackdrop,
      @NonNull LinearLayout llActionButtons, @NonNull FrameLayout moviesContainer,
      @NonNull RecyclerView rvMoviesMobile, @NonNull TextView tvAdultBadge,
      @NonNull TextView tvBrowseHeading, @NonNull TextView tvHeaderCast,
      @NonNull TextView tvHeaderCategoryLabel, @NonNull TextView tvHeaderCount,
      @NonNull TextView tvHeaderDescription, @NonNull TextView tvHeaderDirector,
      @NonNull TextView tvHeaderMeta, @NonNull TextView tvHeaderRating,
      @NonNull TextView tvHeaderTitle, @NonNull VerticalGridView vgvCategories,
      @NonNull VerticalGridView vgvMovies, @NonNull View viewBottomFade,
      @NonNull View viewHeaderFadeBottom, @NonNull View viewHeaderGradient) {
    this.rootView = rootView;
    this.btnMyList = btnMyList;
    this.btnPlay = btnPlay;
    this.btnPlayer = btnPlayer;
    this.btnTrailer = btnTrailer;
    this.categoriesContainer = categoriesContainer;
    this.guidelineBackdropStart = guidelineBackdropStart;
    this.guidelineTextEnd = guidelineTextEnd;
    this.headerContainer = headerContainer;
    this.isLoading = isLoading;
    this.ivHeaderBackdrop = ivHeaderBackdrop;
    this.llActionButtons = llActionButtons;
    this.moviesContainer = moviesContainer;
    this.rvMoviesMobile = rvMoviesMobile;
    this.tvAdultBadge = tvAdultBadge;
    this.tvBrowseHeading = tvBrowseHeading;
    this.tvHeaderCast = tvHeaderCast;
    this.tvHeaderCategoryLabel = tvHeaderCategoryLabel;
    this.tvHeaderCount = tvHeaderCount;
    this.tvHeaderDescription = tvHeaderDescription;
    this.tvHeaderDirector = tvHeaderDirector;
    this.tvHeaderMeta = tvHeaderMeta;
    this.tvHeaderRating = tvHeaderRating;
    this.tvHeaderTitle = tvHeaderTitle;
    this.vgvCategories = vgvCategories;
    this.vgvMovies = vgvMovies;
    this.viewBottomFade = viewBottomFade;
    this.viewHeaderFadeBottom = viewHeaderFadeBottom;
    this.viewHeaderGradient = viewHeaderGradient;
  }

  /**
   * Returns the LinearLayout that bind received, narrowing the View return type that ViewBinding
   * declares.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attach, so the result is detached and the inflater has no parent to
   * build layout params for the root; root layout attributes that depend on a parent are not
   * applied here.
   */
  @NonNull
  public static FragmentMoviesTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMoviesTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params for the root;
    // attaching is always false here and done below, so the view is added at most once.
    View root = inflater.inflate(R.layout.fragment_movies_tv, parent, false);
    // Attaching is done by hand after inflation; parent must be non-null when attachToParent is
    // true, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so the returned references point at the same views that now
    // sit in the parent.
    return bind(root);
  }

  /**
   * Looks up each required view once and fails fast: ids are checked in a fixed order and the
   * first one absent from the tree stops the search, so only that one is reported. It accepts any
   * already-inflated copy of fragment_movies_tv, and the result references those exact views.
   */
  @NonNull
  public static FragmentMoviesTvBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id that
    // failed, so the code after the block knows which view was missing; reaching the return inside
    // means every lookup succeeded.
    missingId: {
      id = R.id.btn_my_list;
      // findChildViewById returns its result as the inferred type, so a view under this id that is
      // not a Button throws ClassCastException here instead of taking the missing-view path.
      Button btnMyList = ViewBindings.findChildViewById(rootView, id);
      if (btnMyList == null) {
        break missingId;
      }

      id = R.id.btn_play;
      Button btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_player;
      Button btnPlayer = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayer == null) {
        break missingId;
      }

      id = R.id.btn_trailer;
      Button btnTrailer = ViewBindings.findChildViewById(rootView, id);
      if (btnTrailer == null) {
        break missingId;
      }

      id = R.id.categories_container;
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
      View isLoading = ViewBindings.findChildViewById(rootView, id);
      if (isLoading == null) {
        break missingId;
      }
      // Any failure inside this nested bind propagates directly and is not reported through the
      // missingId path below.
      LayoutIsLoadingTvBinding binding_isLoading = LayoutIsLoadingTvBinding.bind(isLoading);

      id = R.id.iv_header_backdrop;
      ImageView ivHeaderBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (ivHeaderBackdrop == null) {
        break missingId;
      }

      id = R.id.ll_action_buttons;
      LinearLayout llActionButtons = ViewBindings.findChildViewById(rootView, id);
      if (llActionButtons == null) {
        break missingId;
      }

      id = R.id.movies_container;
      FrameLayout moviesContainer = ViewBindings.findChildViewById(rootView, id);
      if (moviesContainer == null) {
        break missingId;
      }

      id = R.id.rv_movies_mobile;
      // The RecyclerView and both VerticalGridViews are each required, so the layout must contain
      // all three for bind to succeed.
      RecyclerView rvMoviesMobile = ViewBindings.findChildViewById(rootView, id);
      if (rvMoviesMobile == null) {
        break missingId;
      }

      id = R.id.tv_adult_badge;
      TextView tvAdultBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvAdultBadge == null) {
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

      id = R.id.vgv_categories;
      VerticalGridView vgvCategories = ViewBindings.findChildViewById(rootView, id);
      if (vgvCategories == null) {
        break missingId;
      }

      id = R.id.vgv_movies;
      VerticalGridView vgvMovies = ViewBindings.findChildViewById(rootView, id);
      if (vgvMovies == null) {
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

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here even when every child was found.
      return new FragmentMoviesTvBinding((LinearLayout) rootView, btnMyList, btnPlay, btnPlayer,
          btnTrailer, categoriesContainer, guidelineBackdropStart, guidelineTextEnd,
          headerContainer, binding_isLoading, ivHeaderBackdrop, llActionButtons, moviesContainer,
          rvMoviesMobile, tvAdultBadge, tvBrowseHeading, tvHeaderCast, tvHeaderCategoryLabel,
          tvHeaderCount, tvHeaderDescription, tvHeaderDirector, tvHeaderMeta, tvHeaderRating,
          tvHeaderTitle, vgvCategories, vgvMovies, viewBottomFade, viewHeaderFadeBottom,
          viewHeaderGradient);
    }
    // For example, if btn_my_list is found but btn_play is not, id equals R.id.btn_play and the
    // message ends with that id's full resource name, in the form package:id/btn_play.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is returned on failure, so no caller can ever hold a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
