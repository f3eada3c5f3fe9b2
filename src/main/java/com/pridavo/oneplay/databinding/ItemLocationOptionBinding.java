/*
 * Exposes the item_location_option layout, a LinearLayout root with two ImageViews and two
 * TextViews, as final fields. inflate builds the view tree without attaching it, then attaches it
 * manually if requested. bind looks up each child by ID in a fixed order and fails on the first
 * one it cannot find.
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

public final class ItemLocationOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPath;

  private ItemLocationOptionBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCheck,
      @NonNull ImageView ivIcon, @NonNull TextView tvName, @NonNull TextView tvPath) {
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.ivIcon = ivIcon;
    this.tvName = tvName;
    this.tvPath = tvPath;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLocationOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLocationOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the LinearLayout root. When attachToParent is true, the root
    // joins the parent through addView, which appends it after the existing children.
    View root = inflater.inflate(R.layout.item_location_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLocationOptionBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so on break it holds the ID that came back null. For
    // example, if iv_check and iv_icon are found but tv_name is not, the exception names tv_name,
    // and tv_path is never searched.
    missingId: {
      id = R.id.iv_check;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_path;
      TextView tvPath = ViewBindings.findChildViewById(rootView, id);
      if (tvPath == null) {
        break missingId;
      }

      // All four children exist at this point; rootView must itself be a LinearLayout or the cast
      // throws.
      return new ItemLocationOptionBinding((LinearLayout) rootView, ivCheck, ivIcon, tvName,
          tvPath);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message uses the resource name rather than the raw int so the missing view is
    // identifiable. getResourceName itself throws Resources.NotFoundException for an ID the
    // resources do not contain.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
