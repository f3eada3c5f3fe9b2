/*
 * Binds the views of the fragment_home_tv layout to typed fields, so callers can use them without
 * looking each one up again. Callers get an instance either from an inflate method, which inflates
 * the layout and passes its root to bind, or by calling bind on a root they already hold. bind
 * checks that every required child exists before the private constructor stores it, so a layout
 * lacking any of these IDs fails when binding, not later when a field is used. The included
 * loading layout is held as its own LayoutIsLoadingTvBinding rather than as a raw view.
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

/**
 * Instances only hold references: every field is final and is set once by the private constructor,
 * which only bind calls.
 */
public final class FragmentHomeTvBinding implements ViewBinding {
  /**
   * The view given to bind, cast to FrameLayout; getRoot returns this same object.
   */
  @NonNull
  private final FrameLayout rootView;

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

  @NonNull
  public final Guideline guidelineBackdropStart;

  @NonNull
  public final Guideline guidelineTextEnd;

  @NonNull
  public final ConstraintLayout headerContainer;

  /**
   * Holds the result of LayoutIsLoadingTvBinding.bind on the view found under is_loading, not that
   * raw view.
   */
  @NonNull
  public final LayoutIsLoadingTvBinding isLoading;

  @NonNull
  public final ImageView ivHeaderBackdrop;

  @NonNull
  public final ImageView ivHomeBackground;

  @NonNull
  public final LinearLayout llActionButtons;

  @NonNull
  public final RecyclerView rvHomeMobile;

  @NonNull
  public final TextView tvAdultBadge;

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
  public final VerticalGridView vgvHome;

  @NonNull
  public final VerticalGridView vgvSeasons;

  @NonNull
  public final View viewBottomFade;

  @NonNull
  public final View viewHeaderFadeBottom;

  @NonNull
  public final View viewHeaderGradient;

  /**
   * Private so that instances only come from bind, after each child argument has already been
   * null-checked there; this constructor only assigns and checks nothing itself.
   */
  private FragmentHomeTvBinding(@NonNull FrameLayout rootView, @NonNull Button btnExternalPlayer,
      @NonNull Button btnMyList, @NonNull Button btnPlay, @NonNull Button btnPlayer,
      @NonNull Button btnTrailer, @NonNull Guideline guidelineBackdropStart,
      @NonNull Guideline guidelineTextEnd, @NonNull ConstraintLayout headerContainer,
      @NonNull LayoutIsLoadingTvBinding isLoading, @NonNull ImageView ivHeaderBackdrop,
      @NonNull ImageView ivHomeBackground, @NonNull LinearLayout llActionButtons,
      @NonNull RecyclerView rvHomeMobile, @NonNull TextView tvAdultBadge,
      @NonNull TextView tvHeaderCast, @NonNull TextView tvHeaderDescription,
      @NonNull TextView tvHeaderDirector, @NonNull TextView tvHeaderMeta,
      @NonNull TextView tvHeaderRating, @NonNull TextView tvHeaderTitle,
      @NonNull VerticalGridView vgvHome, @NonNull VerticalGridView vgvSeasons,
      @NonNull View viewBottomFade, @NonNull View viewHeaderFadeBottom,
      @NonNull View viewHeaderGradient) {
    this.rootView = rootView;
    this.btnExternalPlayer = btnExternalPlayer;
    this.btnMyList = btnMyList;
    this.btnPlay = btnPlay;
    this.btnPlayer = btnPlayer;
    this.btnTrailer = btnTrailer;
    this.guidelineBackdropStart = guidelineBackdropStart;
    this.guidelineTextEnd = guidelineTextEnd;
    this.headerContainer = headerContainer;
    this.isLoading = isLoading;
    this.ivHeaderBackdrop = ivHeaderBackdrop;
    this.ivHomeBackground = ivHomeBackground;
    this.llActionButtons = llActionButtons;
    this.rvHomeMobile = rvHomeMobile;
    this.tvAdultBadge = tvAdultBadge;
    this.tvHeaderCast = tvHeaderCast;
    this.tvHeaderDescription = tvHeaderDescription;
    this.tvHeaderDirector = tvHeaderDirector;
    this.tvHeaderMeta = tvHeaderMeta;
    this.tvHeaderRating = tvHeaderRating;
    this.tvHeaderTitle = tvHeaderTitle;
    this.vgvHome = vgvHome;
    this.vgvSeasons = vgvSeasons;
    this.viewBottomFade = viewBottomFade;
    this.viewHeaderFadeBottom = viewHeaderFadeBottom;
    this.viewHeaderGradient = viewHeaderGradient;
  }

  /**
   * Returns the stored root unchanged, so it is the very view passed to bind or produced by
   * inflate.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is attached nowhere and gets no layout params from a
   * parent; the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static FragmentHomeTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater so the root gets layout params from it, but always with attach
   * set to false; the root is then added by hand only when attachToParent is true, which needs a
   * non-null parent.
   */
  @NonNull
  public static FragmentHomeTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home_tv, parent, false);
    // Adding the view here, instead of letting the inflater attach it, keeps root as the layout's
    // own top view; with attach true, LayoutInflater.inflate would return the parent, and bind
    // would then search the wrong tree.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each child with ViewBindings.findChildViewById, which searches the views below
   * rootView. A binding is built only when every lookup succeeds; otherwise the method throws.
   */
  @NonNull
  public static FragmentHomeTvBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Each failed check breaks out of this labeled block with id still set to the ID just tried.
    // The only normal way out is the return at its end, so the code after the block runs only on
    // failure.
    missingId: {
      // The checks run in this fixed order, so when several views are missing, the one earliest in
      // this sequence is the one named in the exception.
      id = R.id.btn_external_player;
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

      id = R.id.is_loading;
      // Typed only as View, because just its presence is checked here before it is wrapped.
      View isLoading = ViewBindings.findChildViewById(rootView, id);
      if (isLoading == null) {
        break missingId;
      }
      // The constructor receives this wrapper object, not the raw view.
      LayoutIsLoadingTvBinding binding_isLoading = LayoutIsLoadingTvBinding.bind(isLoading);

      id = R.id.iv_header_backdrop;
      ImageView ivHeaderBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (ivHeaderBackdrop == null) {
        break missingId;
      }

      id = R.id.iv_home_background;
      ImageView ivHomeBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeBackground == null) {
        break missingId;
      }

      id = R.id.ll_action_buttons;
      LinearLayout llActionButtons = ViewBindings.findChildViewById(rootView, id);
      if (llActionButtons == null) {
        break missingId;
      }

      id = R.id.rv_home_mobile;
      RecyclerView rvHomeMobile = ViewBindings.findChildViewById(rootView, id);
      if (rvHomeMobile == null) {
        break missingId;
      }

      id = R.id.tv_adult_badge;
      TextView tvAdultBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvAdultBadge == null) {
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

      id = R.id.vgv_home;
      VerticalGridView vgvHome = ViewBindings.findChildViewById(rootView, id);
      if (vgvHome == null) {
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

      // The cast needs the layout's top view to be a FrameLayout. Any other root type throws
      // ClassCastException here, even when every child was found.
      return new FragmentHomeTvBinding((FrameLayout) rootView, btnExternalPlayer, btnMyList, btnPlay,
          btnPlayer, btnTrailer, guidelineBackdropStart, guidelineTextEnd, headerContainer,
          binding_isLoading, ivHeaderBackdrop, ivHomeBackground, llActionButtons, rvHomeMobile,
          tvAdultBadge, tvHeaderCast, tvHeaderDescription, tvHeaderDirector, tvHeaderMeta,
          tvHeaderRating, tvHeaderTitle, vgvHome, vgvSeasons, viewBottomFade, viewHeaderFadeBottom,
          viewHeaderGradient);
    }
    // Example: if btn_external_player is found but btn_my_list is not, the block exits with id
    // equal to R.id.btn_my_list, and getResourceName turns it into its full package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException rather than a checked exception, so callers need no throws
    // clause, and a layout mismatch surfaces at the bind call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
