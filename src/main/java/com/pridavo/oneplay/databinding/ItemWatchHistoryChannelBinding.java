/*
 * Binds the item_watch_history_channel layout to a container, a logo image and a name text view,
 * where the LinearLayout root itself serves as the container. inflate builds the views and passes
 * the root to bind. bind takes the root as the container and looks up only the logo and the name
 * by id, throwing on the first one that is missing.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemWatchHistoryChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cardContainer;

  @NonNull
  public final ImageView ivChannelLogo;

  @NonNull
  public final TextView tvChannelName;

  private ItemWatchHistoryChannelBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cardContainer, @NonNull ImageView ivChannelLogo,
      @NonNull TextView tvChannelName) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.ivChannelLogo = ivChannelLogo;
    this.tvChannelName = tvChannelName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWatchHistoryChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWatchHistoryChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_watch_history_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWatchHistoryChannelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The container is the root itself rather than a child, so it gets no lookup or null check,
      // and cardContainer and rootView end up referring to the same view. A root that is not a
      // LinearLayout throws ClassCastException here, before any id is checked.
      LinearLayout cardContainer = (LinearLayout) rootView;

      // id is first assigned on this line. The block still never reaches the error path with id
      // unset, because both breaks come after an assignment.
      id = R.id.iv_channel_logo;
      ImageView ivChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivChannelLogo == null) {
        break missingId;
      }

      id = R.id.tv_channel_name;
      TextView tvChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelName == null) {
        break missingId;
      }

      // The second cast repeats the one done for cardContainer, so it cannot fail once execution
      // gets this far.
      return new ItemWatchHistoryChannelBinding((LinearLayout) rootView, cardContainer, ivChannelLogo,
          tvChannelName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
