/*
 * Maps the item_catchup_program_mobile layout, a card containing two images and three text views,
 * to typed final fields. inflate creates the tree, using the given parent for layout params but
 * never letting the inflater attach it, and attaches it afterwards only on request before calling
 * bind. bind searches the five ids one after another, and the first absent one ends the search
 * with a NullPointerException that names it. When all five resolve, the root is cast to CardView
 * and the binding is returned.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

/**
 * Layout cho catchup program item trong mobile list
 */
public final class ItemCatchupProgramMobileBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Set from the iv_catchup_icon child, the first id that bind checks.
   */
  @NonNull
  public final ImageView ivCatchupIcon;

  @NonNull
  public final ImageView ivChannelLogo;

  @NonNull
  public final TextView tvChannelName;

  @NonNull
  public final TextView tvProgramTitle;

  @NonNull
  public final TextView tvTimeInfo;

  private ItemCatchupProgramMobileBinding(@NonNull CardView rootView,
      @NonNull ImageView ivCatchupIcon, @NonNull ImageView ivChannelLogo,
      @NonNull TextView tvChannelName, @NonNull TextView tvProgramTitle,
      @NonNull TextView tvTimeInfo) {
    this.rootView = rootView;
    this.ivCatchupIcon = ivCatchupIcon;
    this.ivChannelLogo = ivChannelLogo;
    this.tvChannelName = tvChannelName;
    this.tvProgramTitle = tvProgramTitle;
    this.tvTimeInfo = tvTimeInfo;
  }

  /**
   * Narrows the ViewBinding return type to CardView, so callers can use card methods without
   * casting.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCatchupProgramMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCatchupProgramMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than the parent, and
    // bind needs that root as the tree to search.
    View root = inflater.inflate(R.layout.item_catchup_program_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCatchupProgramMobileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Ids are checked in the order icon, logo, channel name, title, time. If both tv_channel_name
    // and tv_time_info are absent, only tv_channel_name is reported, because the block exits at
    // the first failure.
    missingId: {
      id = R.id.iv_catchup_icon;
      ImageView ivCatchupIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCatchupIcon == null) {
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

      id = R.id.tv_program_title;
      TextView tvProgramTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramTitle == null) {
        break missingId;
      }

      id = R.id.tv_time_info;
      TextView tvTimeInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeInfo == null) {
        break missingId;
      }

      return new ItemCatchupProgramMobileBinding((CardView) rootView, ivCatchupIcon, ivChannelLogo,
          tvChannelName, tvProgramTitle, tvTimeInfo);
    }
    // Runs only after a break, so id always holds the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
