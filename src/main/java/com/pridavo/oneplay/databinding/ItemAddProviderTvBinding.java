/*
 * Binds the item_add_provider_tv layout to typed references for its two image views, two text
 * views and its ConstraintLayout root. inflate builds the tree and passes the root to bind. bind
 * finds each child by id in name order and throws a NullPointerException naming the first id it
 * cannot find, so a returned binding always has every field set.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemAddProviderTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAddProviderBackground;

  @NonNull
  public final ImageView ivAddProviderIcon;

  /**
   * Same object as rootView: bind assigns the root itself here instead of searching for a child.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView tvAddProviderSubtitle;

  @NonNull
  public final TextView tvAddProviderTitle;

  private ItemAddProviderTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivAddProviderBackground, @NonNull ImageView ivAddProviderIcon,
      @NonNull ConstraintLayout root, @NonNull TextView tvAddProviderSubtitle,
      @NonNull TextView tvAddProviderTitle) {
    this.rootView = rootView;
    this.ivAddProviderBackground = ivAddProviderBackground;
    this.ivAddProviderIcon = ivAddProviderIcon;
    this.root = root;
    this.tvAddProviderSubtitle = tvAddProviderSubtitle;
    this.tvAddProviderTitle = tvAddProviderTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddProviderTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddProviderTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params come from the root's layout_ attributes.
    // Attaching happens below, and attachToParent true with a null parent throws a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_add_provider_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddProviderTvBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.iv_add_provider_background;
      ImageView ivAddProviderBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivAddProviderBackground == null) {
        break missingId;
      }

      id = R.id.iv_add_provider_icon;
      ImageView ivAddProviderIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAddProviderIcon == null) {
        break missingId;
      }

      // This cast runs before the two text lookups, so a root that is not a ConstraintLayout fails
      // with ClassCastException even if those text views are also missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tv_add_provider_subtitle;
      TextView tvAddProviderSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAddProviderSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_add_provider_title;
      TextView tvAddProviderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAddProviderTitle == null) {
        break missingId;
      }

      return new ItemAddProviderTvBinding((ConstraintLayout) rootView, ivAddProviderBackground,
          ivAddProviderIcon, root, tvAddProviderSubtitle, tvAddProviderTitle);
    }
    // For example, if iv_add_provider_icon is absent, id still holds R.id.iv_add_provider_icon
    // here, and the message ends with <package>:id/iv_add_provider_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
