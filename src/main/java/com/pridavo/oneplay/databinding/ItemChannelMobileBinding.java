/*
 * Gives callers typed references to the six views inside the item_channel_mobile card. Either
 * inflate overload builds that layout and passes the new root to bind, which can also be called
 * directly on an already inflated view. bind looks the children up by ID in a fixed order and
 * throws a NullPointerException naming the first one it cannot find, so an instance always holds
 * every view.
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

public final class ItemChannelMobileBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts its argument to CardView, so a layout with any other root type
   * fails with ClassCastException.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView btnGuide;

  @NonNull
  public final ImageView ivChannelLogo;

  @NonNull
  public final ProgressBar pbProgramProgress;

  @NonNull
  public final TextView tvChannelName;

  @NonNull
  public final TextView tvProgramTime;

  @NonNull
  public final TextView tvProgramTitle;

  private ItemChannelMobileBinding(@NonNull CardView rootView, @NonNull TextView btnGuide,
      @NonNull ImageView ivChannelLogo, @NonNull ProgressBar pbProgramProgress,
      @NonNull TextView tvChannelName, @NonNull TextView tvProgramTime,
      @NonNull TextView tvProgramTitle) {
    this.rootView = rootView;
    this.btnGuide = btnGuide;
    this.ivChannelLogo = ivChannelLogo;
    this.pbProgramProgress = pbProgramProgress;
    this.tvChannelName = tvChannelName;
    this.tvProgramTime = tvProgramTime;
    this.tvProgramTitle = tvProgramTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChannelMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the view detached, with no container to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChannelMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout parameters; attaching is done by addView below,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_channel_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChannelMobileBinding bind(@NonNull View rootView) {
    // Each break leaves this holding the ID whose lookup returned null, which the code after the
    // block reports.
    int id;
    missingId: {
      id = R.id.btn_guide;
      TextView btnGuide = ViewBindings.findChildViewById(rootView, id);
      if (btnGuide == null) {
        break missingId;
      }

      id = R.id.iv_channel_logo;
      ImageView ivChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivChannelLogo == null) {
        break missingId;
      }

      id = R.id.pb_program_progress;
      ProgressBar pbProgramProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbProgramProgress == null) {
        break missingId;
      }

      id = R.id.tv_channel_name;
      TextView tvChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelName == null) {
        break missingId;
      }

      id = R.id.tv_program_time;
      TextView tvProgramTime = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramTime == null) {
        break missingId;
      }

      id = R.id.tv_program_title;
      TextView tvProgramTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramTitle == null) {
        break missingId;
      }

      return new ItemChannelMobileBinding((CardView) rootView, btnGuide, ivChannelLogo,
          pbProgramProgress, tvChannelName, tvProgramTime, tvProgramTitle);
    }
    // Example: if tv_program_time is absent, id still holds R.id.tv_program_time, and the message
    // ends with its full name in package:id/tv_program_time form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
