/*
 * Wraps the fragment_player_mobile layout: a PlayerView plus brightness, volume and seek indicator
 * views, each set having a LinearLayout, an ImageView and a TextView, with brightness and volume
 * also carrying a ProgressBar. inflate builds the tree from the layout resource and passes it to
 * bind, and bind can also be called on an existing tree. bind finds all twelve child views in
 * order and constructs the binding only if none is missing; otherwise it throws a
 * NullPointerException naming the first absent ID.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.pridavo.oneplay.R;

public final class FragmentPlayerMobileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView brightnessIcon;

  /**
   * Typed as LinearLayout, so the layout must declare a LinearLayout or a subclass under
   * brightness_indicator; the same holds for every typed field here.
   */
  @NonNull
  public final LinearLayout brightnessIndicator;

  @NonNull
  public final ProgressBar brightnessProgress;

  @NonNull
  public final TextView brightnessText;

  /**
   * ExoPlayer's PlayerView; the binding only holds the reference.
   */
  @NonNull
  public final PlayerView pvPlayer;

  @NonNull
  public final ImageView seekIcon;

  @NonNull
  public final LinearLayout seekIndicator;

  @NonNull
  public final TextView seekText;

  @NonNull
  public final ImageView volumeIcon;

  @NonNull
  public final LinearLayout volumeIndicator;

  @NonNull
  public final ProgressBar volumeProgress;

  @NonNull
  public final TextView volumeText;

  /**
   * Reachable only from bind, after all twelve null checks pass.
   */
  private FragmentPlayerMobileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView brightnessIcon, @NonNull LinearLayout brightnessIndicator,
      @NonNull ProgressBar brightnessProgress, @NonNull TextView brightnessText,
      @NonNull PlayerView pvPlayer, @NonNull ImageView seekIcon,
      @NonNull LinearLayout seekIndicator, @NonNull TextView seekText,
      @NonNull ImageView volumeIcon, @NonNull LinearLayout volumeIndicator,
      @NonNull ProgressBar volumeProgress, @NonNull TextView volumeText) {
    this.rootView = rootView;
    this.brightnessIcon = brightnessIcon;
    this.brightnessIndicator = brightnessIndicator;
    this.brightnessProgress = brightnessProgress;
    this.brightnessText = brightnessText;
    this.pvPlayer = pvPlayer;
    this.seekIcon = seekIcon;
    this.seekIndicator = seekIndicator;
    this.seekText = seekText;
    this.volumeIcon = volumeIcon;
    this.volumeIndicator = volumeIndicator;
    this.volumeProgress = volumeProgress;
    this.volumeText = volumeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayerMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayerMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only supplies layout params; attaching happens below.
    View root = inflater.inflate(R.layout.fragment_player_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayerMobileBinding bind(@NonNull View rootView) {
    // Each lookup leaves its ID in "id" and breaks out when the view is missing.
    int id;
    // Example: with brightness_icon through pv_player present and seek_icon absent, the first five
    // checks pass, id becomes R.id.seek_icon, and the break skips every later lookup and the
    // return.
    missingId: {
      id = R.id.brightness_icon;
      // The found view is cast to the declared type, so a view of another class under this ID
      // throws ClassCastException here instead of returning null.
      ImageView brightnessIcon = ViewBindings.findChildViewById(rootView, id);
      if (brightnessIcon == null) {
        break missingId;
      }

      id = R.id.brightness_indicator;
      LinearLayout brightnessIndicator = ViewBindings.findChildViewById(rootView, id);
      if (brightnessIndicator == null) {
        break missingId;
      }

      id = R.id.brightness_progress;
      ProgressBar brightnessProgress = ViewBindings.findChildViewById(rootView, id);
      if (brightnessProgress == null) {
        break missingId;
      }

      id = R.id.brightness_text;
      TextView brightnessText = ViewBindings.findChildViewById(rootView, id);
      if (brightnessText == null) {
        break missingId;
      }

      id = R.id.pv_player;
      PlayerView pvPlayer = ViewBindings.findChildViewById(rootView, id);
      if (pvPlayer == null) {
        break missingId;
      }

      id = R.id.seek_icon;
      ImageView seekIcon = ViewBindings.findChildViewById(rootView, id);
      if (seekIcon == null) {
        break missingId;
      }

      id = R.id.seek_indicator;
      LinearLayout seekIndicator = ViewBindings.findChildViewById(rootView, id);
      if (seekIndicator == null) {
        break missingId;
      }

      id = R.id.seek_text;
      TextView seekText = ViewBindings.findChildViewById(rootView, id);
      if (seekText == null) {
        break missingId;
      }

      id = R.id.volume_icon;
      ImageView volumeIcon = ViewBindings.findChildViewById(rootView, id);
      if (volumeIcon == null) {
        break missingId;
      }

      id = R.id.volume_indicator;
      LinearLayout volumeIndicator = ViewBindings.findChildViewById(rootView, id);
      if (volumeIndicator == null) {
        break missingId;
      }

      id = R.id.volume_progress;
      ProgressBar volumeProgress = ViewBindings.findChildViewById(rootView, id);
      if (volumeProgress == null) {
        break missingId;
      }

      id = R.id.volume_text;
      TextView volumeText = ViewBindings.findChildViewById(rootView, id);
      if (volumeText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new FragmentPlayerMobileBinding((ConstraintLayout) rootView, brightnessIcon,
          brightnessIndicator, brightnessProgress, brightnessText, pvPlayer, seekIcon,
          seekIndicator, seekText, volumeIcon, volumeIndicator, volumeProgress, volumeText);
    }
    // Reached only through a break; converts the numeric ID to its full package:id/entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
