/*
 * Wraps an inflated item_overlay_channel row in final typed fields: a LinearLayout holding a
 * channel logo and name, a program subtitle and two status icons. inflate creates the view and
 * passes it to bind. bind finds the five children by ID in a fixed order and builds the instance
 * only when all are present; otherwise it throws with the name of the first one missing.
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

public final class ItemOverlayChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The catchup_icon ID also occurs in ItemOverlayProgramBinding, but lookups search only under
   * this binding's root, so the two layouts do not interfere.
   */
  @NonNull
  public final ImageView catchupIcon;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final ImageView nowPlayingIcon;

  @NonNull
  public final TextView programSubtitle;

  private ItemOverlayChannelBinding(@NonNull LinearLayout rootView, @NonNull ImageView catchupIcon,
      @NonNull ImageView channelLogo, @NonNull TextView channelName,
      @NonNull ImageView nowPlayingIcon, @NonNull TextView programSubtitle) {
    this.rootView = rootView;
    this.catchupIcon = catchupIcon;
    this.channelLogo = channelLogo;
    this.channelName = channelName;
    this.nowPlayingIcon = nowPlayingIcon;
    this.programSubtitle = programSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOverlayChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOverlayChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attachToParent true requires a non-null parent for
    // the addView below.
    View root = inflater.inflate(R.layout.item_overlay_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOverlayChannelBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // For example, with channel_name missing, the catchup and logo lookups succeed, the third
    // breaks out, and now_playing_icon and program_subtitle are never searched.
    missingId: {
      id = R.id.catchup_icon;
      ImageView catchupIcon = ViewBindings.findChildViewById(rootView, id);
      if (catchupIcon == null) {
        break missingId;
      }

      id = R.id.channel_logo;
      ImageView channelLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.channel_name;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.now_playing_icon;
      ImageView nowPlayingIcon = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingIcon == null) {
        break missingId;
      }

      id = R.id.program_subtitle;
      TextView programSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (programSubtitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here.
      return new ItemOverlayChannelBinding((LinearLayout) rootView, catchupIcon, channelLogo,
          channelName, nowPlayingIcon, programSubtitle);
    }
    // A missing view surfaces as a NullPointerException carrying the full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
