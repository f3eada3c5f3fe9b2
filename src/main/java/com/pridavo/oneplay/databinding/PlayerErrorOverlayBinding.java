/*
 * Wraps the player_error_overlay layout, whose LinearLayout root holds an icon, a progress bar and
 * two text views, and exposes them as fields. inflate creates the tree and calls bind. bind finds
 * the four children by id and throws if any is absent. The overlay itself is the root, so
 * errorOverlay and getRoot() refer to one object.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class PlayerErrorOverlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView errorIcon;

  @NonNull
  public final TextView errorMessageText;

  @NonNull
  public final LinearLayout errorOverlay;

  @NonNull
  public final ProgressBar errorProgress;

  @NonNull
  public final TextView errorStatusText;

  private PlayerErrorOverlayBinding(@NonNull LinearLayout rootView, @NonNull ImageView errorIcon,
      @NonNull TextView errorMessageText, @NonNull LinearLayout errorOverlay,
      @NonNull ProgressBar errorProgress, @NonNull TextView errorStatusText) {
    this.rootView = rootView;
    this.errorIcon = errorIcon;
    this.errorMessageText = errorMessageText;
    this.errorOverlay = errorOverlay;
    this.errorProgress = errorProgress;
    this.errorStatusText = errorStatusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerErrorOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerErrorOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view the layout's root, which bind
    // casts to LinearLayout; the optional addView follows, so a null parent is only valid when
    // attachToParent is false.
    View root = inflater.inflate(R.layout.player_error_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerErrorOverlayBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go in id-name order, with error_overlay skipped, and id records the one being
    // searched so that a break reports it.
    missingId: {
      id = R.id.error_icon;
      ImageView errorIcon = ViewBindings.findChildViewById(rootView, id);
      if (errorIcon == null) {
        break missingId;
      }

      id = R.id.error_message_text;
      TextView errorMessageText = ViewBindings.findChildViewById(rootView, id);
      if (errorMessageText == null) {
        break missingId;
      }

      // findChildViewById searches only below the root and never matches the root itself, so the
      // overlay is taken straight from rootView without a lookup or null check.
      LinearLayout errorOverlay = (LinearLayout) rootView;

      id = R.id.error_progress;
      ProgressBar errorProgress = ViewBindings.findChildViewById(rootView, id);
      if (errorProgress == null) {
        break missingId;
      }

      id = R.id.error_status_text;
      TextView errorStatusText = ViewBindings.findChildViewById(rootView, id);
      if (errorStatusText == null) {
        break missingId;
      }

      // Both the first and the fourth argument are the same rootView, cast twice to LinearLayout.
      return new PlayerErrorOverlayBinding((LinearLayout) rootView, errorIcon, errorMessageText,
          errorOverlay, errorProgress, errorStatusText);
    }
    // A missing progress bar yields "Missing required view with ID:
    // com.pridavo.oneplay:id/error_progress".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
