/*
 * Gives typed access to the item_featured_channel_tv layout: the inflate overloads build the view
 * tree and pass its root to bind. bind looks up seven required children by ID and keeps them, with
 * the ConstraintLayout root, in final fields. A caller can either inflate a fresh tree or hand an
 * existing root to bind. Each field is set once in the private constructor, so a binding always
 * refers to the one tree it was built from.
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

public final class ItemFeaturedChannelTvBinding implements ViewBinding {
  /**
   * Kept private and returned only through getRoot; typed as ConstraintLayout because bind casts
   * the root to that class before storing it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnWatchNow;

  @NonNull
  public final FrameLayout cardContainer;

  @NonNull
  public final ImageView ivChannelLogo;

  @NonNull
  public final FrameLayout logoContainer;

  @NonNull
  public final TextView tvChannelName;

  @NonNull
  public final TextView tvCurrentProgram;

  @NonNull
  public final TextView tvProgramTime;

  private ItemFeaturedChannelTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnWatchNow, @NonNull FrameLayout cardContainer,
      @NonNull ImageView ivChannelLogo, @NonNull FrameLayout logoContainer,
      @NonNull TextView tvChannelName, @NonNull TextView tvCurrentProgram,
      @NonNull TextView tvProgramTime) {
    this.rootView = rootView;
    this.btnWatchNow = btnWatchNow;
    this.cardContainer = cardContainer;
    this.ivChannelLogo = ivChannelLogo;
    this.logoContainer = logoContainer;
    this.tvChannelName = tvChannelName;
    this.tvCurrentProgram = tvCurrentProgram;
    this.tvProgramTime = tvProgramTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeaturedChannelTvBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root is neither attached nor given LayoutParams from a
    // container, so its layout_ attributes take effect only once some container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeaturedChannelTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so inflate returns the layout root itself rather than
    // the parent, and the parent only supplies LayoutParams. Passing attachToParent as true needs
    // a non-null parent, because it is dereferenced on the next line.
    View root = inflater.inflate(R.layout.item_featured_channel_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeaturedChannelTvBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id first, so breaking out of this block leaves id naming the
    // first view that came back null. Lookups run in field order: if both btn_watch_now and
    // tv_program_time are absent, the error names btn_watch_now.
    missingId: {
      id = R.id.btn_watch_now;
      TextView btnWatchNow = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchNow == null) {
        break missingId;
      }

      id = R.id.card_container;
      FrameLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.iv_channel_logo;
      ImageView ivChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivChannelLogo == null) {
        break missingId;
      }

      id = R.id.logo_container;
      FrameLayout logoContainer = ViewBindings.findChildViewById(rootView, id);
      if (logoContainer == null) {
        break missingId;
      }

      id = R.id.tv_channel_name;
      TextView tvChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelName == null) {
        break missingId;
      }

      id = R.id.tv_current_program;
      TextView tvCurrentProgram = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentProgram == null) {
        break missingId;
      }

      id = R.id.tv_program_time;
      TextView tvProgramTime = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramTime == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. The cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new ItemFeaturedChannelTvBinding((ConstraintLayout) rootView, btnWatchNow,
          cardContainer, ivChannelLogo, logoContainer, tvChannelName, tvCurrentProgram,
          tvProgramTime);
    }
    // getResourceName turns the int ID into its package:type/entry form, for example ending in
    // id/tv_current_program, so the message names the missing view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
