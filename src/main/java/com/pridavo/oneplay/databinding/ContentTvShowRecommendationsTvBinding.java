/*
 * Binds the content_tv_show_recommendations_tv layout, a label above a Leanback horizontal grid,
 * to two typed final fields. Both inflate overloads end in bind, which looks up the grid and then
 * the label by ID. bind returns a full binding only when both are present and otherwise throws a
 * NullPointerException naming the absent ID.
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

public final class ContentTvShowRecommendationsTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Leanback row-style grid; the binding only holds the reference and sets no adapter.
   */
  @NonNull
  public final HorizontalGridView hgvTvShowRecommendations;

  @NonNull
  public final TextView tvTvShowRecommendationsLabel;

  private ContentTvShowRecommendationsTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull HorizontalGridView hgvTvShowRecommendations,
      @NonNull TextView tvTvShowRecommendationsLabel) {
    this.rootView = rootView;
    this.hgvTvShowRecommendations = hgvTvShowRecommendations;
    this.tvTvShowRecommendationsLabel = tvTvShowRecommendationsLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentTvShowRecommendationsTvBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root has no parent-derived layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentTvShowRecommendationsTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached; when attachToParent is true, addView attaches it
    // afterwards and parent must not be null.
    View root = inflater.inflate(R.layout.content_tv_show_recommendations_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentTvShowRecommendationsTvBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // Lookup order matters: the grid is tried first, so if both views are absent the reported ID
    // is hgv_tv_show_recommendations.
    missingId: {
      id = R.id.hgv_tv_show_recommendations;
      HorizontalGridView hgvTvShowRecommendations = ViewBindings.findChildViewById(rootView, id);
      if (hgvTvShowRecommendations == null) {
        break missingId;
      }

      id = R.id.tv_tv_show_recommendations_label;
      TextView tvTvShowRecommendationsLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowRecommendationsLabel == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, even though both children were found.
      return new ContentTvShowRecommendationsTvBinding((ConstraintLayout) rootView,
          hgvTvShowRecommendations, tvTvShowRecommendationsLabel);
    }
    // Example message: "Missing required view with ID:
    // com.pridavo.oneplay:id/tv_tv_show_recommendations_label".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
