/*
 * Binds the item_movie_home_mobile layout: a ConstraintLayout root with eight required children,
 * including a CardView, an ImageView, a LinearLayout, a ProgressBar and four TextViews. The
 * inflate overloads produce the tree and delegate to bind, which finds each child by ID and
 * refuses to build a binding if any is missing. A successful binding holds final references set
 * once in the private constructor. The same bind path serves freshly inflated views and views
 * inflated elsewhere.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemMovieHomeMobileBinding implements ViewBinding {
  /**
   * Private root of the bound tree, reachable through getRoot; typed to match the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cvMoviePosterCard;

  @NonNull
  public final ImageView ivMoviePoster;

  @NonNull
  public final LinearLayout llBadgeContainer;

  @NonNull
  public final ProgressBar pbMovieProgress;

  @NonNull
  public final TextView tvContentBadge;

  @NonNull
  public final TextView tvHomeMetadata;

  @NonNull
  public final TextView tvHomeRating;

  @NonNull
  public final TextView tvMovieTitle;

  private ItemMovieHomeMobileBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvMoviePosterCard, @NonNull ImageView ivMoviePoster,
      @NonNull LinearLayout llBadgeContainer, @NonNull ProgressBar pbMovieProgress,
      @NonNull TextView tvContentBadge, @NonNull TextView tvHomeMetadata,
      @NonNull TextView tvHomeRating, @NonNull TextView tvMovieTitle) {
    this.rootView = rootView;
    this.cvMoviePosterCard = cvMoviePosterCard;
    this.ivMoviePoster = ivMoviePoster;
    this.llBadgeContainer = llBadgeContainer;
    this.pbMovieProgress = pbMovieProgress;
    this.tvContentBadge = tvContentBadge;
    this.tvHomeMetadata = tvHomeMetadata;
    this.tvHomeRating = tvHomeRating;
    this.tvMovieTitle = tvMovieTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMovieHomeMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached with no container LayoutParams; attach getRoot() to a parent
    // afterwards if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMovieHomeMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with false so the method receives the ConstraintLayout root itself. When
    // attachToParent is true, addView appends the root to the parent, which must be non-null for
    // that call.
    View root = inflater.inflate(R.layout.item_movie_home_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMovieHomeMobileBinding bind(@NonNull View rootView) {
    int id;
    // Each of the eight lookups stores its ID in id before searching, so a break leaves id set to
    // the first child that was not found. Checking stops at that child, and later IDs are never
    // looked up.
    missingId: {
      id = R.id.cv_movie_poster_card;
      CardView cvMoviePosterCard = ViewBindings.findChildViewById(rootView, id);
      if (cvMoviePosterCard == null) {
        break missingId;
      }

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

      id = R.id.tv_content_badge;
      TextView tvContentBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvContentBadge == null) {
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

      // Checked last, so a missing tv_movie_title is reported only when all seven earlier children
      // are present.
      id = R.id.tv_movie_title;
      TextView tvMovieTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieTitle == null) {
        break missingId;
      }

      // Arguments follow the field order; the cast requires the root to be a ConstraintLayout and
      // throws ClassCastException otherwise.
      return new ItemMovieHomeMobileBinding((ConstraintLayout) rootView, cvMoviePosterCard,
          ivMoviePoster, llBadgeContainer, pbMovieProgress, tvContentBadge, tvHomeMetadata,
          tvHomeRating, tvMovieTitle);
    }
    // Example: if tv_home_rating is absent, id equals R.id.tv_home_rating at the break, and the
    // message ends with id/tv_home_rating. getResourceName throws Resources.NotFoundException for
    // an ID missing from the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
