/*
 * Binds the item_episode_home_mobile layout: a ConstraintLayout root with five required children,
 * a CardView, an ImageView, a ProgressBar and two TextViews. inflate creates the view tree and
 * passes it to bind, which finds each child by id. If all five are present it constructs the
 * binding. Otherwise it stops at the first absent one and throws, naming it.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemEpisodeHomeMobileBinding implements ViewBinding {
  /**
   * Returned by getRoot; set from the view passed to bind after casting it to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up by id like the other children, so the poster card must sit below the root, not be
   * the root itself.
   */
  @NonNull
  public final CardView cvEpisodePosterCard;

  @NonNull
  public final ImageView ivEpisodePoster;

  @NonNull
  public final ProgressBar pbEpisodeProgress;

  @NonNull
  public final TextView tvEpisodeInfo;

  @NonNull
  public final TextView tvEpisodeTitle;

  private ItemEpisodeHomeMobileBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvEpisodePosterCard, @NonNull ImageView ivEpisodePoster,
      @NonNull ProgressBar pbEpisodeProgress, @NonNull TextView tvEpisodeInfo,
      @NonNull TextView tvEpisodeTitle) {
    this.rootView = rootView;
    this.cvEpisodePosterCard = cvEpisodePosterCard;
    this.ivEpisodePoster = ivEpisodePoster;
    this.pbEpisodeProgress = pbEpisodeProgress;
    this.tvEpisodeInfo = tvEpisodeInfo;
    this.tvEpisodeTitle = tvEpisodeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodeHomeMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, leaving the caller to place getRoot in a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeHomeMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; when attachToParent is true it must be non-null,
    // since addView is then called on it.
    View root = inflater.inflate(R.layout.item_episode_home_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeHomeMobileBinding bind(@NonNull View rootView) {
    // On the first required child that is missing, break out with its id and fail.
    int id;
    missingId: {
      id = R.id.cv_episode_poster_card;
      // Lookups run in field order; an earlier missing view is reported even if later ones are
      // missing too.
      CardView cvEpisodePosterCard = ViewBindings.findChildViewById(rootView, id);
      if (cvEpisodePosterCard == null) {
        break missingId;
      }

      id = R.id.iv_episode_poster;
      ImageView ivEpisodePoster = ViewBindings.findChildViewById(rootView, id);
      if (ivEpisodePoster == null) {
        break missingId;
      }

      id = R.id.pb_episode_progress;
      ProgressBar pbEpisodeProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbEpisodeProgress == null) {
        break missingId;
      }

      id = R.id.tv_episode_info;
      TextView tvEpisodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeInfo == null) {
        break missingId;
      }

      id = R.id.tv_episode_title;
      TextView tvEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeTitle == null) {
        break missingId;
      }

      // All five children are non-null at this point, which is what makes the @NonNull fields
      // hold.
      return new ItemEpisodeHomeMobileBinding((ConstraintLayout) rootView, cvEpisodePosterCard,
          ivEpisodePoster, pbEpisodeProgress, tvEpisodeInfo, tvEpisodeTitle);
    }
    // getResourceName turns the int id from the failed step into a readable name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
