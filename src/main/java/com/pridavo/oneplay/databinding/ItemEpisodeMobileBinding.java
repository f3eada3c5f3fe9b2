/*
 * Binds the item_episode_mobile layout, whose root is a CardView with six required descendants: a
 * poster image, a progress bar, a second CardView named thumbnailContainer and three text views.
 * inflate produces the tree and hands it to bind, which resolves every child by id before the
 * private constructor runs. A missing child stops the process and raises an exception naming the
 * first id that failed, so no partial binding is ever returned.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemEpisodeMobileBinding implements ViewBinding {
  /**
   * Holds the outer CardView; it is distinct from thumbnailContainer, which bind finds as a
   * descendant.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivEpisodePoster;

  @NonNull
  public final ProgressBar pbEpisodeProgress;

  /**
   * Same type as the root, but bind only searches beneath the root, so this id must belong to an
   * inner card.
   */
  @NonNull
  public final CardView thumbnailContainer;

  @NonNull
  public final TextView tvEpisodeInfo;

  @NonNull
  public final TextView tvEpisodePlot;

  @NonNull
  public final TextView tvEpisodeTitle;

  private ItemEpisodeMobileBinding(@NonNull CardView rootView, @NonNull ImageView ivEpisodePoster,
      @NonNull ProgressBar pbEpisodeProgress, @NonNull CardView thumbnailContainer,
      @NonNull TextView tvEpisodeInfo, @NonNull TextView tvEpisodePlot,
      @NonNull TextView tvEpisodeTitle) {
    this.rootView = rootView;
    this.ivEpisodePoster = ivEpisodePoster;
    this.pbEpisodeProgress = pbEpisodeProgress;
    this.thumbnailContainer = thumbnailContainer;
    this.tvEpisodeInfo = tvEpisodeInfo;
    this.tvEpisodePlot = tvEpisodePlot;
    this.tvEpisodeTitle = tvEpisodeTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodeMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the card is returned detached and without container-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added to the parent by hand only when requested; a null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.item_episode_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeMobileBinding bind(@NonNull View rootView) {
    // On the first required child that is missing, break out with its id and fail.
    int id;
    missingId: {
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

      id = R.id.thumbnail_container;
      // Resolved third; if it is absent, id holds R.id.thumbnail_container at the break and the
      // message names it.
      CardView thumbnailContainer = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailContainer == null) {
        break missingId;
      }

      id = R.id.tv_episode_info;
      TextView tvEpisodeInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeInfo == null) {
        break missingId;
      }

      id = R.id.tv_episode_plot;
      TextView tvEpisodePlot = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodePlot == null) {
        break missingId;
      }

      id = R.id.tv_episode_title;
      TextView tvEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CardView; any other root type throws
      // ClassCastException here.
      return new ItemEpisodeMobileBinding((CardView) rootView, ivEpisodePoster, pbEpisodeProgress,
          thumbnailContainer, tvEpisodeInfo, tvEpisodePlot, tvEpisodeTitle);
    }
    // Reached only through a break; the failing id is converted to its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
