/*
 * Inflates or wraps the overlay_channel_info layout and collects thirteen views into final public
 * fields: four LinearLayouts, an ImageView, a ProgressBar and seven TextViews. The root must be a
 * LinearLayout. It is kept twice, as the private rootView returned by getRoot and as the public
 * channelInfoOverlay. bind looks up twelve child ids in a fixed order and stops at the first one
 * absent, so a returned binding has every field set. inflate only adds view creation and optional
 * attachment in front of bind.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class OverlayChannelInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout channelInfoContent;

  /**
   * Refers to the same object as rootView. bind assigns it from the root itself rather than from a
   * child lookup.
   */
  @NonNull
  public final LinearLayout channelInfoOverlay;

  @NonNull
  public final LinearLayout currentProgramContainer;

  @NonNull
  public final ImageView ivChannelLogoOverlay;

  @NonNull
  public final LinearLayout nextProgramContainer;

  @NonNull
  public final ProgressBar pbCurrentProgramProgress;

  @NonNull
  public final TextView tvChannelNameOverlay;

  @NonNull
  public final TextView tvCurrentProgramTitle;

  @NonNull
  public final TextView tvCurrentTimeOverlay;

  @NonNull
  public final TextView tvNextProgramTime;

  @NonNull
  public final TextView tvNextProgramTitle;

  @NonNull
  public final TextView tvProgramEndTime;

  @NonNull
  public final TextView tvProgramStartTime;

  /**
   * Private, so bind is the only way to build an instance. Arguments arrive in field order, each
   * already checked for null by bind.
   */
  private OverlayChannelInfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout channelInfoContent, @NonNull LinearLayout channelInfoOverlay,
      @NonNull LinearLayout currentProgramContainer, @NonNull ImageView ivChannelLogoOverlay,
      @NonNull LinearLayout nextProgramContainer, @NonNull ProgressBar pbCurrentProgramProgress,
      @NonNull TextView tvChannelNameOverlay, @NonNull TextView tvCurrentProgramTitle,
      @NonNull TextView tvCurrentTimeOverlay, @NonNull TextView tvNextProgramTime,
      @NonNull TextView tvNextProgramTitle, @NonNull TextView tvProgramEndTime,
      @NonNull TextView tvProgramStartTime) {
    this.rootView = rootView;
    this.channelInfoContent = channelInfoContent;
    this.channelInfoOverlay = channelInfoOverlay;
    this.currentProgramContainer = currentProgramContainer;
    this.ivChannelLogoOverlay = ivChannelLogoOverlay;
    this.nextProgramContainer = nextProgramContainer;
    this.pbCurrentProgramProgress = pbCurrentProgramProgress;
    this.tvChannelNameOverlay = tvChannelNameOverlay;
    this.tvCurrentProgramTitle = tvCurrentProgramTitle;
    this.tvCurrentTimeOverlay = tvCurrentTimeOverlay;
    this.tvNextProgramTime = tvNextProgramTime;
    this.tvNextProgramTitle = tvNextProgramTitle;
    this.tvProgramEndTime = tvProgramEndTime;
    this.tvProgramStartTime = tvProgramStartTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayChannelInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayChannelInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for the root's layout params here. Attachment happens through
    // addView, and only when attachToParent is true, the only case in which parent is
    // dereferenced.
    View root = inflater.inflate(R.layout.overlay_channel_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayChannelInfoBinding bind(@NonNull View rootView) {
    int id;
    // The twelve lookups run in field order, and the first absent id decides the message. For
    // example, if both pb_current_program_progress and tv_program_end_time are missing, only
    // pb_current_program_progress is reported.
    missingId: {
      id = R.id.channel_info_content;
      LinearLayout channelInfoContent = ViewBindings.findChildViewById(rootView, id);
      if (channelInfoContent == null) {
        break missingId;
      }

      // This field is the root itself, so it is taken by cast instead of searched for among the
      // descendants. A root of another type fails here with ClassCastException, but only after
      // channel_info_content was found.
      LinearLayout channelInfoOverlay = (LinearLayout) rootView;

      id = R.id.current_program_container;
      LinearLayout currentProgramContainer = ViewBindings.findChildViewById(rootView, id);
      if (currentProgramContainer == null) {
        break missingId;
      }

      id = R.id.iv_channel_logo_overlay;
      ImageView ivChannelLogoOverlay = ViewBindings.findChildViewById(rootView, id);
      if (ivChannelLogoOverlay == null) {
        break missingId;
      }

      id = R.id.next_program_container;
      LinearLayout nextProgramContainer = ViewBindings.findChildViewById(rootView, id);
      if (nextProgramContainer == null) {
        break missingId;
      }

      id = R.id.pb_current_program_progress;
      ProgressBar pbCurrentProgramProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbCurrentProgramProgress == null) {
        break missingId;
      }

      id = R.id.tv_channel_name_overlay;
      TextView tvChannelNameOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelNameOverlay == null) {
        break missingId;
      }

      id = R.id.tv_current_program_title;
      TextView tvCurrentProgramTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentProgramTitle == null) {
        break missingId;
      }

      id = R.id.tv_current_time_overlay;
      TextView tvCurrentTimeOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTimeOverlay == null) {
        break missingId;
      }

      id = R.id.tv_next_program_time;
      TextView tvNextProgramTime = ViewBindings.findChildViewById(rootView, id);
      if (tvNextProgramTime == null) {
        break missingId;
      }

      id = R.id.tv_next_program_title;
      TextView tvNextProgramTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNextProgramTitle == null) {
        break missingId;
      }

      id = R.id.tv_program_end_time;
      TextView tvProgramEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramEndTime == null) {
        break missingId;
      }

      id = R.id.tv_program_start_time;
      TextView tvProgramStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramStartTime == null) {
        break missingId;
      }

      // The root is cast again for rootView, so rootView and channelInfoOverlay end up referring
      // to the same LinearLayout.
      return new OverlayChannelInfoBinding((LinearLayout) rootView, channelInfoContent,
          channelInfoOverlay, currentProgramContainer, ivChannelLogoOverlay, nextProgramContainer,
          pbCurrentProgramProgress, tvChannelNameOverlay, tvCurrentProgramTitle,
          tvCurrentTimeOverlay, tvNextProgramTime, tvNextProgramTitle, tvProgramEndTime,
          tvProgramStartTime);
    }
    // id still holds the failing lookup's id, because each assignment precedes its own null check.
    // getResourceName turns it into a "package:id/entry" name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
