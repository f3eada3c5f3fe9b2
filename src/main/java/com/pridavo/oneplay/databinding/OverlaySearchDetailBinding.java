/*
 * Inflates or wraps the overlay_search_detail layout, rooted in a FrameLayout, and exposes
 * twenty-one of its descendants as final public fields. These are five Buttons, two Guidelines, a
 * ConstraintLayout, an ImageView, a LinearLayout, a ProgressBar, six TextViews, a VerticalGridView
 * and three plain Views. Construction is all or nothing: inflate creates the tree and optionally
 * attaches it, then bind looks up every id in turn. bind calls the private constructor only when
 * none is missing and otherwise throws for the first missing id.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.leanback.widget.VerticalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class OverlaySearchDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each field's declared type is the type the lookup result is cast to on assignment. A layout
   * element of another class under the same id fails with ClassCastException inside bind.
   */
  @NonNull
  public final Button btnExternalPlayer;

  @NonNull
  public final Button btnMyList;

  @NonNull
  public final Button btnPlay;

  @NonNull
  public final Button btnPlayer;

  @NonNull
  public final Button btnTrailer;

  /**
   * Guidelines are views like the rest, so they are found by the same descendant search.
   */
  @NonNull
  public final Guideline guidelineBackdropStart;

  @NonNull
  public final Guideline guidelineTextEnd;

  @NonNull
  public final ConstraintLayout headerContainer;

  @NonNull
  public final ImageView ivHeaderBackdrop;

  @NonNull
  public final LinearLayout llActionButtons;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvHeaderCast;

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
  public final VerticalGridView vgvSeasons;

  /**
   * Declared as plain View, so any view class the layout uses for this id, and for the two fields
   * below, is accepted without a cast failure.
   */
  @NonNull
  public final View viewBottomFade;

  @NonNull
  public final View viewHeaderFadeBottom;

  @NonNull
  public final View viewHeaderGradient;

  /**
   * Private, so only bind creates instances. It runs after all twenty-one lookups have returned
   * non-null views.
   */
  private OverlaySearchDetailBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnExternalPlayer, @NonNull Button btnMyList, @NonNull Button btnPlay,
      @NonNull Button btnPlayer, @NonNull Button btnTrailer,
      @NonNull Guideline guidelineBackdropStart, @NonNull Guideline guidelineTextEnd,
      @NonNull ConstraintLayout headerContainer, @NonNull ImageView ivHeaderBackdrop,
      @NonNull LinearLayout llActionButtons, @NonNull ProgressBar pbLoading,
      @NonNull TextView tvHeaderCast, @NonNull TextView tvHeaderDescription,
      @NonNull TextView tvHeaderDirector, @NonNull TextView tvHeaderMeta,
      @NonNull TextView tvHeaderRating, @NonNull TextView tvHeaderTitle,
      @NonNull VerticalGridView vgvSeasons, @NonNull View viewBottomFade,
      @NonNull View viewHeaderFadeBottom, @NonNull View viewHeaderGradient) {
    this.rootView = rootView;
    this.btnExternalPlayer = btnExternalPlayer;
    this.btnMyList = btnMyList;
    this.btnPlay = btnPlay;
    this.btnPlayer = btnPlayer;
    this.btnTrailer = btnTrailer;
    this.guidelineBackdropStart = guidelineBackdropStart;
    this.guidelineTextEnd = guidelineTextEnd;
    this.headerContainer = headerContainer;
    this.ivHeaderBackdrop = ivHeaderBackdrop;
    this.llActionButtons = llActionButtons;
    this.pbLoading = pbLoading;
    this.tvHeaderCast = tvHeaderCast;
    this.tvHeaderDescription = tvHeaderDescription;
    this.tvHeaderDirector = tvHeaderDirector;
    this.tvHeaderMeta = tvHeaderMeta;
    this.tvHeaderRating = tvHeaderRating;
    this.tvHeaderTitle = tvHeaderTitle;
    this.vgvSeasons = vgvSeasons;
    this.viewBottomFade = viewBottomFade;
    this.viewHeaderFadeBottom = viewHeaderFadeBottom;
    this.viewHeaderGradient = viewHeaderGradient;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlaySearchDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlaySearchDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToRoot false lets the inflater build layout params for
    // the root without adding it. addView below attaches it when requested and needs a non-null
    // parent in that case.
    View root = inflater.inflate(R.layout.overlay_search_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlaySearchDetailBinding bind(@NonNull View rootView) {
    int id;
    // The lookups follow field order, alphabetical by field name. If btn_trailer and vgv_seasons
    // are both absent, the break at btn_trailer ends the block, and the message names only that
    // id.
    missingId: {
      id = R.id.btn_external_player;
      // findChildViewById searches below rootView at any depth, so ids nested inside containers
      // such as header_container are still found from the root.
      Button btnExternalPlayer = ViewBindings.findChildViewById(rootView, id);
      if (btnExternalPlayer == null) {
        break missingId;
      }

      id = R.id.btn_my_list;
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

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tv_header_cast;
      TextView tvHeaderCast = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderCast == null) {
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

      id = R.id.vgv_seasons;
      VerticalGridView vgvSeasons = ViewBindings.findChildViewById(rootView, id);
      if (vgvSeasons == null) {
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

      // The FrameLayout cast happens only after every lookup succeeded. A missing view is
      // therefore reported before a wrong root type would raise ClassCastException.
      return new OverlaySearchDetailBinding((FrameLayout) rootView, btnExternalPlayer, btnMyList,
          btnPlay, btnPlayer, btnTrailer, guidelineBackdropStart, guidelineTextEnd, headerContainer,
          ivHeaderBackdrop, llActionButtons, pbLoading, tvHeaderCast, tvHeaderDescription,
          tvHeaderDirector, tvHeaderMeta, tvHeaderRating, tvHeaderTitle, vgvSeasons, viewBottomFade,
          viewHeaderFadeBottom, viewHeaderGradient);
    }
    // id holds the last id assigned, which is the one whose check failed. getResourceName expands
    // it into a "package:id/entry" name, for example ending in id/pb_loading when that progress
    // bar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
