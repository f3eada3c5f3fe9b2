/*
 * Binds the mobile VLC player screen: a ConstraintLayout root holding a FrameLayout surface
 * container, a nested controller layout, and indicator groups for brightness, seek and volume.
 * Each group has an icon, a LinearLayout and text, and the brightness and volume groups also have
 * progress bars. inflate creates the tree and passes the root to bind, which performs thirteen
 * child lookups in a fixed order. The controller entry is kept not as a raw View but wrapped in
 * its own binding before the remaining lookups continue. A complete set yields a holder with final
 * fields; the first missing id ends binding with a NullPointerException that names it.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class FragmentVlcPlayerMobileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView brightnessIcon;

  @NonNull
  public final LinearLayout brightnessIndicator;

  @NonNull
  public final ProgressBar brightnessProgress;

  @NonNull
  public final TextView brightnessText;

  @NonNull
  public final ImageView seekIcon;

  @NonNull
  public final LinearLayout seekIndicator;

  @NonNull
  public final TextView seekText;

  /**
   * This is a second binding object rather than a View, built from the view found under
   * vlc_controls.
   */
  @NonNull
  public final ContentVlcControllerMobileBinding vlcControls;

  @NonNull
  public final FrameLayout vlcSurfaceContainer;

  @NonNull
  public final ImageView volumeIcon;

  @NonNull
  public final LinearLayout volumeIndicator;

  @NonNull
  public final ProgressBar volumeProgress;

  @NonNull
  public final TextView volumeText;

  private FragmentVlcPlayerMobileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView brightnessIcon, @NonNull LinearLayout brightnessIndicator,
      @NonNull ProgressBar brightnessProgress, @NonNull TextView brightnessText,
      @NonNull ImageView seekIcon, @NonNull LinearLayout seekIndicator,
      @NonNull TextView seekText, @NonNull ContentVlcControllerMobileBinding vlcControls,
      @NonNull FrameLayout vlcSurfaceContainer, @NonNull ImageView volumeIcon,
      @NonNull LinearLayout volumeIndicator, @NonNull ProgressBar volumeProgress,
      @NonNull TextView volumeText) {
    this.rootView = rootView;
    this.brightnessIcon = brightnessIcon;
    this.brightnessIndicator = brightnessIndicator;
    this.brightnessProgress = brightnessProgress;
    this.brightnessText = brightnessText;
    this.seekIcon = seekIcon;
    this.seekIndicator = seekIndicator;
    this.seekText = seekText;
    this.vlcControls = vlcControls;
    this.vlcSurfaceContainer = vlcSurfaceContainer;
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
  public static FragmentVlcPlayerMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is inflated detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVlcPlayerMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps root as the inflated ConstraintLayout. Attaching,
    // if requested, happens below, so bind never receives the parent.
    View root = inflater.inflate(R.layout.fragment_vlc_player_mobile, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVlcPlayerMobileBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup stores its id first and breaks on null, so at most one missing view is
    // reported: the earliest in this order. For example, if both seek_text and volume_text were
    // absent, only seek_text would be reported.
    missingId: {
      id = R.id.brightness_icon;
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

      id = R.id.vlc_controls;
      // This is fetched as a plain View because the next line wraps it in the controller layout's
      // own binding.
      View vlcControls = ViewBindings.findChildViewById(rootView, id);
      if (vlcControls == null) {
        break missingId;
      }
      // The nested binding is created here, between the vlc_controls and vlc_surface_container
      // lookups. It is therefore built even if a later lookup fails and bind then throws.
      ContentVlcControllerMobileBinding binding_vlcControls = ContentVlcControllerMobileBinding.bind(vlcControls);

      id = R.id.vlc_surface_container;
      FrameLayout vlcSurfaceContainer = ViewBindings.findChildViewById(rootView, id);
      if (vlcSurfaceContainer == null) {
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

      // The cast throws ClassCastException unless rootView is a ConstraintLayout.
      return new FragmentVlcPlayerMobileBinding((ConstraintLayout) rootView, brightnessIcon,
          brightnessIndicator, brightnessProgress, brightnessText, seekIcon, seekIndicator,
          seekText, binding_vlcControls, vlcSurfaceContainer, volumeIcon, volumeIndicator,
          volumeProgress, volumeText);
    }
    // id holds the last id assigned, which is the one whose lookup returned null. For example,
    // "com.pridavo.oneplay:id/seek_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
