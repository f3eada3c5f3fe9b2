/*
 * Wraps an inflated item_movie_mobile layout in typed final fields: a CardView root with a poster,
 * a progress bar, a title container and two text views. Both inflate methods lead into bind, which
 * looks up every child by ID and throws if any is absent, so a returned instance always has all
 * five children set.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemMovieMobileBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivMoviePoster;

  @NonNull
  public final ProgressBar pbMovieProgress;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final TextView tvMovieInfo;

  @NonNull
  public final TextView tvMovieTitle;

  /**
   * Private, so instances come only from bind, after every view passed here has been found.
   */
  private ItemMovieMobileBinding(@NonNull CardView rootView, @NonNull ImageView ivMoviePoster,
      @NonNull ProgressBar pbMovieProgress, @NonNull LinearLayout titleContainer,
      @NonNull TextView tvMovieInfo, @NonNull TextView tvMovieTitle) {
    this.rootView = rootView;
    this.ivMoviePoster = ivMoviePoster;
    this.pbMovieProgress = pbMovieProgress;
    this.titleContainer = titleContainer;
    this.tvMovieInfo = tvMovieInfo;
    this.tvMovieTitle = tvMovieTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMovieMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMovieMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed with attach false so the inflater can take layout params from it without
    // attaching. Attaching is done by hand below, only when attachToParent is true, and then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_movie_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMovieMobileBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Lookups run in a fixed order, and the first null breaks out with id still set to that view's
    // ID. If pb_movie_progress is absent, the three later lookups are skipped and the message
    // names that view.
    missingId: {
      id = R.id.iv_movie_poster;
      ImageView ivMoviePoster = ViewBindings.findChildViewById(rootView, id);
      if (ivMoviePoster == null) {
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

      id = R.id.tv_movie_info;
      TextView tvMovieInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieInfo == null) {
        break missingId;
      }

      id = R.id.tv_movie_title;
      TextView tvMovieTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieTitle == null) {
        break missingId;
      }

      // The cast needs the layout root to be a CardView; any other root type throws
      // ClassCastException.
      return new ItemMovieMobileBinding((CardView) rootView, ivMoviePoster, pbMovieProgress,
          titleContainer, tvMovieInfo, tvMovieTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
