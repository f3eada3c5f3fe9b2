/*
 * Binds the content_movie_recommendations_tv layout. Both inflate methods pass the inflated root
 * to bind, which looks up a HorizontalGridView and a label TextView inside a ConstraintLayout
 * root. It returns an instance only if both are present and otherwise throws a
 * NullPointerException that names the first missing id.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.HorizontalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

/**
 * Each instance wraps one tree, and its two child fields are final and non-null.
 */
public final class ContentMovieRecommendationsTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HorizontalGridView hgvMovieRecommendations;

  @NonNull
  public final TextView tvMovieRecommendationsLabel;

  private ContentMovieRecommendationsTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull HorizontalGridView hgvMovieRecommendations,
      @NonNull TextView tvMovieRecommendationsLabel) {
    this.rootView = rootView;
    this.hgvMovieRecommendations = hgvMovieRecommendations;
    this.tvMovieRecommendationsLabel = tvMovieRecommendationsLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMovieRecommendationsTvBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is neither attached nor given parent layout params. The caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMovieRecommendationsTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, because attachToRoot is false and the inflated
    // root is what comes back. Attaching with a null parent fails at addView.
    View root = inflater.inflate(R.layout.content_movie_recommendations_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMovieRecommendationsTvBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.hgv_movie_recommendations;
      // This is the first lookup. If the grid is absent, id keeps hgv_movie_recommendations and
      // the label is never searched.
      HorizontalGridView hgvMovieRecommendations = ViewBindings.findChildViewById(rootView, id);
      if (hgvMovieRecommendations == null) {
        break missingId;
      }

      id = R.id.tv_movie_recommendations_label;
      TextView tvMovieRecommendationsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieRecommendationsLabel == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; otherwise this cast throws ClassCastException once
      // both lookups have succeeded.
      return new ContentMovieRecommendationsTvBinding((ConstraintLayout) rootView,
          hgvMovieRecommendations, tvMovieRecommendationsLabel);
    }
    // getResourceName gives the package:type/entry form of the failing id, for example one ending
    // in id/tv_movie_recommendations_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
