/*
 * Maps the item_movie_continue_watching_tv layout onto typed references to its ConstraintLayout
 * root and seven required children. Both inflate overloads always funnel into bind, so inflating
 * and binding an existing view share one validation path. Each child is located by ID, and any
 * absence aborts construction with an exception naming that ID. Fields are final and assigned only
 * in the private constructor, so a binding never changes which views it points to.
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

public final class ItemMovieContinueWatchingTvBinding implements ViewBinding {
  /**
   * The root of the bound tree, returned by getRoot; its declared type matches the cast performed
   * in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flMoviePosterContainer;

  @NonNull
  public final ImageView ivMoviePoster;

  @NonNull
  public final ImageView ivPlayIcon;

  @NonNull
  public final ProgressBar pbMovieProgress;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final TextView tvMovieTitle;

  @NonNull
  public final TextView tvRemainingTime;

  private ItemMovieContinueWatchingTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flMoviePosterContainer, @NonNull ImageView ivMoviePoster,
      @NonNull ImageView ivPlayIcon, @NonNull ProgressBar pbMovieProgress,
      @NonNull LinearLayout titleContainer, @NonNull TextView tvMovieTitle,
      @NonNull TextView tvRemainingTime) {
    this.rootView = rootView;
    this.flMoviePosterContainer = flMoviePosterContainer;
    this.ivMoviePoster = ivMoviePoster;
    this.ivPlayIcon = ivPlayIcon;
    this.pbMovieProgress = pbMovieProgress;
    this.titleContainer = titleContainer;
    this.tvMovieTitle = tvMovieTitle;
    this.tvRemainingTime = tvRemainingTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMovieContinueWatchingTvBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: the root is not attached and receives no LayoutParams from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMovieContinueWatchingTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false even when attachToParent is true, so inflate returns the root
    // itself and the parent contributes only LayoutParams. addView then appends the root to the
    // end of the parent's children.
    View root = inflater.inflate(R.layout.item_movie_continue_watching_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMovieContinueWatchingTvBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block takes the place of seven nested checks: each failed lookup breaks out to the
    // throw below, with id already set to the view being sought.
    missingId: {
      id = R.id.fl_movie_poster_container;
      FrameLayout flMoviePosterContainer = ViewBindings.findChildViewById(rootView, id);
      if (flMoviePosterContainer == null) {
        break missingId;
      }

      id = R.id.iv_movie_poster;
      ImageView ivMoviePoster = ViewBindings.findChildViewById(rootView, id);
      if (ivMoviePoster == null) {
        break missingId;
      }

      id = R.id.iv_play_icon;
      ImageView ivPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayIcon == null) {
        break missingId;
      }

      id = R.id.pb_movie_progress;
      ProgressBar pbMovieProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbMovieProgress == null) {
        break missingId;
      }

      id = R.id.title_container;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.tv_movie_title;
      TextView tvMovieTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieTitle == null) {
        break missingId;
      }

      id = R.id.tv_remaining_time;
      TextView tvRemainingTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainingTime == null) {
        break missingId;
      }

      // Constructor arguments follow the field declaration order, which is also the lookup order.
      // The cast requires a ConstraintLayout root or throws ClassCastException.
      return new ItemMovieContinueWatchingTvBinding((ConstraintLayout) rootView,
          flMoviePosterContainer, ivMoviePoster, ivPlayIcon, pbMovieProgress, titleContainer,
          tvMovieTitle, tvRemainingTime);
    }
    // Example: a root lacking tv_remaining_time passes the first six lookups and breaks with id
    // set to R.id.tv_remaining_time, so the message ends with id/tv_remaining_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
