/*
 * Holds direct references to the logo image and the two text views of the
 * item_catchup_channel_mobile layout, so callers need not look up ids again. Either inflate
 * overload builds the view tree and hands it to bind. bind can also be called alone on a view that
 * is already inflated. It finds each child by id, checks that all three exist, and only then
 * builds the instance. The fields are final and set at construction, so one instance always points
 * at the same views.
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
 * Layout cho channel card trong danh sách channels
 */
public final class ItemCatchupChannelMobileBinding implements ViewBinding {
  /**
   * Typed as CardView because bind casts the root to that class; a root of any other type makes
   * bind throw ClassCastException.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivChannelLogo;

  @NonNull
  public final TextView tvChannelName;

  @NonNull
  public final TextView tvProgramCount;

  private ItemCatchupChannelMobileBinding(@NonNull CardView rootView,
      @NonNull ImageView ivChannelLogo, @NonNull TextView tvChannelName,
      @NonNull TextView tvProgramCount) {
    this.rootView = rootView;
    this.ivChannelLogo = ivChannelLogo;
    this.tvChannelName = tvChannelName;
    this.tvProgramCount = tvProgramCount;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCatchupChannelMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCatchupChannelMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here stops the inflater from attaching the view, while a non-null parent still
    // supplies layout params for the root; attaching is done below instead.
    View root = inflater.inflate(R.layout.item_catchup_channel_mobile, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCatchupChannelMobileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in a fixed order. The first missing view jumps out of this block with id still
    // holding that view's id, so the message names exactly the view that was not found.
    missingId: {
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

      id = R.id.tv_program_count;
      TextView tvProgramCount = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramCount == null) {
        break missingId;
      }

      return new ItemCatchupChannelMobileBinding((CardView) rootView, ivChannelLogo, tvChannelName,
          tvProgramCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
