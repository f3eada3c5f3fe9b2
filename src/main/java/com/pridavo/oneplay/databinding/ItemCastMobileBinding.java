/*
 * Binds the item_cast_mobile layout, whose root is a LinearLayout, to typed references for one
 * image view and two text views. inflate builds the tree and hands its root to bind. bind finds
 * each child by id and either returns a fully filled binding or throws a NullPointerException
 * naming the first id that was not found.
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

public final class ItemCastMobileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCastImage;

  @NonNull
  public final TextView tvCastCharacter;

  @NonNull
  public final TextView tvCastName;

  /**
   * Two parameters share the TextView type, so swapping tvCastCharacter and tvCastName in bind's
   * call would compile, yet each field would hold the other's view.
   */
  private ItemCastMobileBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCastImage,
      @NonNull TextView tvCastCharacter, @NonNull TextView tvCastName) {
    this.rootView = rootView;
    this.ivCastImage = ivCastImage;
    this.tvCastCharacter = tvCastCharacter;
    this.tvCastName = tvCastName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCastMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCastMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build the root's layout params. Attaching is done separately
    // below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_cast_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCastMobileBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.iv_cast_image;
      ImageView ivCastImage = ViewBindings.findChildViewById(rootView, id);
      if (ivCastImage == null) {
        break missingId;
      }

      id = R.id.tv_cast_character;
      TextView tvCastCharacter = ViewBindings.findChildViewById(rootView, id);
      if (tvCastCharacter == null) {
        break missingId;
      }

      id = R.id.tv_cast_name;
      TextView tvCastName = ViewBindings.findChildViewById(rootView, id);
      if (tvCastName == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after all three
      // children were found.
      return new ItemCastMobileBinding((LinearLayout) rootView, ivCastImage, tvCastCharacter,
          tvCastName);
    }
    // For example, if only tv_cast_name is missing, id still holds R.id.tv_cast_name, and the
    // message ends with <package>:id/tv_cast_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
