/*
 * Binds the item_episode_tv layout: a ConstraintLayout root with five required children, a poster
 * image, a progress bar and three text views for info, release and title. inflate builds the tree
 * and forwards it to bind. bind resolves the children in declared order and constructs the binding
 * only when every one is found. Otherwise it throws, naming the first missing id.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemEpisodeTvBinding implements ViewBinding {
  /**
   * ConstraintLayout root, returned by getRoot; a layout with another root type fails the cast in
   * bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivEpisodePoster;

  @NonNull
  public final ProgressBar pbEpisodeProgress;

  @NonNull
  public final TextView tvEpisodeInfo;

  @NonNull
  public final TextView tvEpisodeReleased;

  @NonNull
  public final TextView tvEpisodeTitle;

  private ItemEpisodeTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivEpisodePoster, @NonNull ProgressBar pbEpisodeProgress,
      @NonNull TextView tvEpisodeInfo, @NonNull TextView tvEpisodeReleased,
      @NonNull TextView tvEpisodeTitle) {
    this.rootView = rootView;
    this.ivEpisodePoster = ivEpisodePoster;
    this.pbEpisodeProgress = pbEpisodeProgress;
    this.tvEpisodeInfo = tvEpisodeInfo;
    this.tvEpisodeReleased = tvEpisodeReleased;
    this.tvEpisodeTitle = tvEpisodeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodeTvBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the caller must attach getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; the parent is added to only when attachToParent is true, and
    // must then be non-null.
    View root = inflater.inflate(R.layout.item_episode_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeTvBinding bind(@NonNull View rootView) {
    // On the first required child that is missing, break out with its id and fail.
    int id;
    missingId: {
      id = R.id.iv_episode_poster;
      // Each id is searched among rootView's descendants, so ids reused by other item layouts
      // resolve only within this item.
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

      id = R.id.tv_episode_released;
      // If the view for this id is absent, the break leaves id set to R.id.tv_episode_released and
      // the message names it.
      TextView tvEpisodeReleased = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeReleased == null) {
        break missingId;
      }

      id = R.id.tv_episode_title;
      TextView tvEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeTitle == null) {
        break missingId;
      }

      // All five views are present here, so each @NonNull field holds a real view.
      return new ItemEpisodeTvBinding((ConstraintLayout) rootView, ivEpisodePoster,
          pbEpisodeProgress, tvEpisodeInfo, tvEpisodeReleased, tvEpisodeTitle);
    }
    // The failing int id is mapped to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
