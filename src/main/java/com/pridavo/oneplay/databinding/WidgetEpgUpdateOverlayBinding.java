/*
 * Binds the widget_epg_update_overlay layout, a LinearLayout root with three required children, to
 * typed references. inflate builds the tree and calls bind. bind finds epg_update_checkmark,
 * epg_update_spinner and epg_update_text by id and reuses the root as epgUpdateOverlay. A missing
 * child raises a NullPointerException that names its id.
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

public final class WidgetEpgUpdateOverlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView epgUpdateCheckmark;

  @NonNull
  public final LinearLayout epgUpdateOverlay;

  @NonNull
  public final ProgressBar epgUpdateSpinner;

  @NonNull
  public final TextView epgUpdateText;

  private WidgetEpgUpdateOverlayBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView epgUpdateCheckmark, @NonNull LinearLayout epgUpdateOverlay,
      @NonNull ProgressBar epgUpdateSpinner, @NonNull TextView epgUpdateText) {
    this.rootView = rootView;
    this.epgUpdateCheckmark = epgUpdateCheckmark;
    this.epgUpdateOverlay = epgUpdateOverlay;
    this.epgUpdateSpinner = epgUpdateSpinner;
    this.epgUpdateText = epgUpdateText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEpgUpdateOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEpgUpdateOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and then added with addView when requested, so the return value is the
    // overlay root rather than the parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.widget_epg_update_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEpgUpdateOverlayBinding bind(@NonNull View rootView) {
    // Keeps the id of the lookup in progress so the message below can name whichever child was
    // missing.
    int id;
    missingId: {
      id = R.id.epg_update_checkmark;
      ImageView epgUpdateCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (epgUpdateCheckmark == null) {
        break missingId;
      }

      // The root is used directly for epgUpdateOverlay, since findChildViewById looks only below
      // rootView. This cast throws ClassCastException for a non-LinearLayout root before the
      // spinner and text are checked.
      LinearLayout epgUpdateOverlay = (LinearLayout) rootView;

      id = R.id.epg_update_spinner;
      ProgressBar epgUpdateSpinner = ViewBindings.findChildViewById(rootView, id);
      if (epgUpdateSpinner == null) {
        break missingId;
      }

      id = R.id.epg_update_text;
      TextView epgUpdateText = ViewBindings.findChildViewById(rootView, id);
      if (epgUpdateText == null) {
        break missingId;
      }

      return new WidgetEpgUpdateOverlayBinding((LinearLayout) rootView, epgUpdateCheckmark,
          epgUpdateOverlay, epgUpdateSpinner, epgUpdateText);
    }
    // Reached only through a break. For example, with epg_update_text absent, id still holds
    // R.id.epg_update_text and its resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
