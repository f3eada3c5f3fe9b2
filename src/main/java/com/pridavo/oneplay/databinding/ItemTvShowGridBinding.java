/*
 * Binds a grid tile for a TV show: a ConstraintLayout root with a FrameLayout poster container, a
 * poster ImageView, a ProgressBar, a LinearLayout title container, a title TextView and a content
 * badge TextView. Callers get an instance either from inflate, which creates the tree and passes
 * it to bind, or from bind on an existing root. bind resolves the six ids in turn and throws
 * NullPointerException carrying the first missing id's resource name. Because the fields are final
 * and point into that tree, one binding can serve the view for its whole life without repeated
 * lookups.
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

public final class ItemTvShowGridBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by id from the root, not from posterContainer, so bind does not require the poster to
   * sit inside that container.
   */
  @NonNull
  public final ImageView ivTvShowPoster;

  @NonNull
  public final ProgressBar pbTvShowProgress;

  @NonNull
  public final FrameLayout posterContainer;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final TextView tvContentBadge;

  @NonNull
  public final TextView tvTvShowTitle;

  private ItemTvShowGridBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivTvShowPoster, @NonNull ProgressBar pbTvShowProgress,
      @NonNull FrameLayout posterContainer, @NonNull LinearLayout titleContainer,
      @NonNull TextView tvContentBadge, @NonNull TextView tvTvShowTitle) {
    this.rootView = rootView;
    this.ivTvShowPoster = ivTvShowPoster;
    this.pbTvShowProgress = pbTvShowProgress;
    this.posterContainer = posterContainer;
    this.titleContainer = titleContainer;
    this.tvContentBadge = tvContentBadge;
    this.tvTvShowTitle = tvTvShowTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTvShowGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTvShowGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding afterwards means parent only sets layout params
    // unless attachToParent is true; a null parent then throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_tv_show_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTvShowGridBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's id for the error.
    int id;
    missingId: {
      id = R.id.iv_tv_show_poster;
      ImageView ivTvShowPoster = ViewBindings.findChildViewById(rootView, id);
      if (ivTvShowPoster == null) {
        break missingId;
      }

      // The progress bar is required just like the poster: a layout without pb_tv_show_progress
      // makes bind throw rather than leaving the field null.
      id = R.id.pb_tv_show_progress;
      ProgressBar pbTvShowProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbTvShowProgress == null) {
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

      id = R.id.tv_tv_show_title;
      TextView tvTvShowTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null, so no field of the new binding is
      // null; a root that is not a ConstraintLayout still throws ClassCastException here.
      return new ItemTvShowGridBinding((ConstraintLayout) rootView, ivTvShowPoster,
          pbTvShowProgress, posterContainer, titleContainer, tvContentBadge, tvTvShowTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
