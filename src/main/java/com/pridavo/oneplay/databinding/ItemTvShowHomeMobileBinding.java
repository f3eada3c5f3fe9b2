/*
 * Binds a home-screen show card: a ConstraintLayout root holding a CardView, a poster ImageView
 * and title, rating and metadata TextViews. inflate produces the view tree and bind locates the
 * five children in order. It stops with a NullPointerException that names the first missing id, so
 * a returned binding always has every view. The fields are final, tying each binding to exactly
 * one inflated tree.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemTvShowHomeMobileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up separately from ivTvShowPoster, so bind accepts either nesting as long as both ids
   * exist under the root.
   */
  @NonNull
  public final CardView cvTvShowPosterCard;

  @NonNull
  public final ImageView ivTvShowPoster;

  @NonNull
  public final TextView tvHomeMetadata;

  @NonNull
  public final TextView tvHomeRating;

  @NonNull
  public final TextView tvTvShowTitle;

  private ItemTvShowHomeMobileBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvTvShowPosterCard, @NonNull ImageView ivTvShowPoster,
      @NonNull TextView tvHomeMetadata, @NonNull TextView tvHomeRating,
      @NonNull TextView tvTvShowTitle) {
    this.rootView = rootView;
    this.cvTvShowPosterCard = cvTvShowPosterCard;
    this.ivTvShowPoster = ivTvShowPoster;
    this.tvHomeMetadata = tvHomeMetadata;
    this.tvHomeRating = tvHomeRating;
    this.tvTvShowTitle = tvTvShowTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTvShowHomeMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_ attributes are not turned into layout params, so a caller
    // adding getRoot to a container should supply its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTvShowHomeMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_tv_show_home_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTvShowHomeMobileBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's id for the error.
    int id;
    missingId: {
      id = R.id.cv_tv_show_poster_card;
      CardView cvTvShowPosterCard = ViewBindings.findChildViewById(rootView, id);
      if (cvTvShowPosterCard == null) {
        break missingId;
      }

      // The poster and title ids match the ones in the grid tile binding, but each binding looks
      // them up only inside its own root, so the two layouts do not interfere.
      id = R.id.iv_tv_show_poster;
      ImageView ivTvShowPoster = ViewBindings.findChildViewById(rootView, id);
      if (ivTvShowPoster == null) {
        break missingId;
      }

      id = R.id.tv_home_metadata;
      TextView tvHomeMetadata = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeMetadata == null) {
        break missingId;
      }

      id = R.id.tv_home_rating;
      TextView tvHomeRating = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeRating == null) {
        break missingId;
      }

      id = R.id.tv_tv_show_title;
      TextView tvTvShowTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowTitle == null) {
        break missingId;
      }

      return new ItemTvShowHomeMobileBinding((ConstraintLayout) rootView, cvTvShowPosterCard,
          ivTvShowPoster, tvHomeMetadata, tvHomeRating, tvTvShowTitle);
    }
    // For a layout missing tv_home_rating, the lookups stop at the fourth id and the message ends
    // in id/tv_home_rating; ids after it are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
