/*
 * Exposes the logo, name and number views of the item_channel_list layout as final fields on a
 * LinearLayout root. inflate builds the hierarchy, optionally attaches it, and calls bind; bind
 * may also be used directly on an existing root. It resolves iv_channel_logo, tv_channel_name and
 * tv_channel_number in that order and creates the binding only when all three exist. Otherwise a
 * NullPointerException names the first missing id.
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

/**
 * ViewBinding class for item_channel_list.xml layout
 */
public final class ItemChannelListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivChannelLogo;

  @NonNull
  public final TextView tvChannelName;

  /**
   * Found via tv_channel_number, the last of the three lookups in bind.
   */
  @NonNull
  public final TextView tvChannelNumber;

  private ItemChannelListBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivChannelLogo,
      @NonNull TextView tvChannelName, @NonNull TextView tvChannelNumber) {
    this.rootView = rootView;
    this.ivChannelLogo = ivChannelLogo;
    this.tvChannelName = tvChannelName;
    this.tvChannelNumber = tvChannelNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChannelListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChannelListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root itself rather than the parent, so bind receives the
    // tree it must search.
    View root = inflater.inflate(R.layout.item_channel_list, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChannelListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id keeps the last attempted id. For example, a layout without tv_channel_number passes the
    // first two lookups and then reports tv_channel_number.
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

      id = R.id.tv_channel_number;
      TextView tvChannelNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelNumber == null) {
        break missingId;
      }

      return new ItemChannelListBinding((LinearLayout) rootView, ivChannelLogo, tvChannelName,
          tvChannelNumber);
    }
    // getResourceName returns the full package:id/entry name, so the message identifies the
    // missing view precisely.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
