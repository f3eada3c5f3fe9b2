/*
 * Turns the item_movie_grid_tv layout into an object that holds its ConstraintLayout root and
 * seven required child views. Creation always passes through bind: the inflate overloads inflate
 * the layout unattached, optionally add it to a parent, and then bind it. bind resolves the
 * children by ID in declaration order and throws on the first one that is missing, so a
 * constructed binding never has a null field. The private constructor only stores the views it
 * receives.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemMovieGridTvBinding implements ViewBinding {
  /**
   * Returned by getRoot; stored as ConstraintLayout because bind casts the root view to that
   * class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivMoviePoster;

  @NonNull
  public final LinearLayout llBadgeContainer;

  @NonNull
  public final ProgressBar pbMovieProgress;

  @NonNull
  public final FrameLayout posterContainer;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final TextView tvContentBadge;

  @NonNull
  public final TextView tvMovieTitle;

  private ItemMovieGridTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivMoviePoster, @NonNull LinearLayout llBadgeContainer,
      @NonNull ProgressBar pbMovieProgress, @NonNull FrameLayout posterContainer,
      @NonNull LinearLayout titleContainer, @NonNull TextView tvContentBadge,
      @NonNull TextView tvMovieTitle) {
    this.rootView = rootView;
    this.ivMoviePoster = ivMoviePoster;
    this.llBadgeContainer = llBadgeContainer;
    this.pbMovieProgress = pbMovieProgress;
    this.posterContainer = posterContainer;
    this.titleContainer = titleContainer;
    this.tvContentBadge = tvContentBadge;
    this.tvMovieTitle = tvMovieTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMovieGridTvBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no attachment and no container-derived LayoutParams for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMovieGridTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the layout root rather than the parent. Requesting attachment
    // with a null parent fails at addView, so callers must pass a parent whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.item_movie_grid_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMovieGridTvBinding bind(@NonNull View rootView) {
    int id;
    // Lookups assign id before searching, so when one returns null and breaks out, id still
    // identifies it. If, say, ll_badge_container and tv_content_badge are both missing, only
    // ll_badge_container is reported because it is checked first.
    missingId: {
      id = R.id.iv_movie_poster;
      ImageView ivMoviePoster = ViewBindings.findChildViewById(rootView, id);
      if (ivMoviePoster == null) {
        break missingId;
      }

      id = R.id.ll_badge_container;
      LinearLayout llBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (llBadgeContainer == null) {
        break missingId;
      }

      id = R.id.pb_movie_progress;
      ProgressBar pbMovieProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbMovieProgress == null) {
        break missingId;
      }

      id = R.id.poster_container;
      FrameLayout posterContainer = ViewBindings.findChildViewById(rootView, id);
      if (posterContainer == null) {
        break missingId;
      }

      id = R.id.title_container;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.tv_content_badge;
      TextView tvContentBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvContentBadge == null) {
        break missingId;
      }

      id = R.id.tv_movie_title;
      TextView tvMovieTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieTitle == null) {
        break missingId;
      }

      // All seven lookups succeeded by now. rootView must be a ConstraintLayout or this cast
      // throws ClassCastException.
      return new ItemMovieGridTvBinding((ConstraintLayout) rootView, ivMoviePoster,
          llBadgeContainer, pbMovieProgress, posterContainer, titleContainer, tvContentBadge,
          tvMovieTitle);
    }
    // getResourceName maps the int ID to a readable name such as one ending in
    // id/poster_container; it throws Resources.NotFoundException if the ID is unknown to the
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
