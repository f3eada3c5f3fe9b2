/*
 * Binds the item_channel_tv layout, whose root is a ConstraintLayout, to typed fields for its logo
 * container, logo image and two text views. Either inflate overload inflates the layout and routes
 * the root through bind. bind checks the four IDs in declaration order and throws a
 * NullPointerException with the resource name of the first one missing.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemChannelTvBinding implements ViewBinding {
  /**
   * Set once from bind's argument; getRoot hands back this same instance.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flChannelLogoContainer;

  @NonNull
  public final ImageView ivChannelLogo;

  @NonNull
  public final TextView tvChannelName;

  @NonNull
  public final TextView tvLiveIndicator;

  private ItemChannelTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flChannelLogoContainer, @NonNull ImageView ivChannelLogo,
      @NonNull TextView tvChannelName, @NonNull TextView tvLiveIndicator) {
    this.rootView = rootView;
    this.flChannelLogoContainer = flChannelLogoContainer;
    this.ivChannelLogo = ivChannelLogo;
    this.tvChannelName = tvChannelName;
    this.tvLiveIndicator = tvLiveIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChannelTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChannelTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null because addView is called on it;
    // otherwise the view stays detached.
    View root = inflater.inflate(R.layout.item_channel_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChannelTvBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: any null lookup breaks out with id still set to the failing ID; control never
    // falls off the end, because the last statement returns.
    missingId: {
      id = R.id.fl_channel_logo_container;
      FrameLayout flChannelLogoContainer = ViewBindings.findChildViewById(rootView, id);
      if (flChannelLogoContainer == null) {
        break missingId;
      }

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

      id = R.id.tv_live_indicator;
      TextView tvLiveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveIndicator == null) {
        break missingId;
      }

      // Example: with all four children present but a FrameLayout as root, this cast throws
      // ClassCastException rather than the missing-view error.
      return new ItemChannelTvBinding((ConstraintLayout) rootView, flChannelLogoContainer,
          ivChannelLogo, tvChannelName, tvLiveIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
