/*
 * Binds the item_episode_state2 layout: a CardView root with three required children, a thumbnail
 * image, a progress bar and a title. inflate creates the views and passes the root to bind. bind
 * checks each child in turn and builds the binding only when all three exist, otherwise throwing
 * with the first missing id.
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

public final class ItemEpisodeState2Binding implements ViewBinding {
  /**
   * The CardView root; bind casts the passed view to this type.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivEpisodeThumbnail;

  @NonNull
  public final ProgressBar pbEpisodeProgress;

  @NonNull
  public final TextView tvEpisodeTitle;

  private ItemEpisodeState2Binding(@NonNull CardView rootView,
      @NonNull ImageView ivEpisodeThumbnail, @NonNull ProgressBar pbEpisodeProgress,
      @NonNull TextView tvEpisodeTitle) {
    this.rootView = rootView;
    this.ivEpisodeThumbnail = ivEpisodeThumbnail;
    this.pbEpisodeProgress = pbEpisodeProgress;
    this.tvEpisodeTitle = tvEpisodeTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpisodeState2Binding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached card with no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeState2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout params only; attachToParent true needs a non-null parent because
    // addView is called on it.
    View root = inflater.inflate(R.layout.item_episode_state2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeState2Binding bind(@NonNull View rootView) {
    // On the first required child that is missing, break out with its id and fail.
    int id;
    missingId: {
      id = R.id.iv_episode_thumbnail;
      // Searches children of rootView only, never the root itself.
      ImageView ivEpisodeThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivEpisodeThumbnail == null) {
        break missingId;
      }

      id = R.id.pb_episode_progress;
      ProgressBar pbEpisodeProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbEpisodeProgress == null) {
        break missingId;
      }

      id = R.id.tv_episode_title;
      TextView tvEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeTitle == null) {
        break missingId;
      }

      // Only reached after all three lookups returned non-null views.
      return new ItemEpisodeState2Binding((CardView) rootView, ivEpisodeThumbnail,
          pbEpisodeProgress, tvEpisodeTitle);
    }
    // With the thumbnail present but pb_episode_progress absent, id equals
    // R.id.pb_episode_progress here and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
