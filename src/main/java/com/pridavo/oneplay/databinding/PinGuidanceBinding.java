/*
 * Wraps the pin_guidance layout, a LinearLayout root holding a title, a description, four
 * PinNumberPicker views and an error text, and exposes each of them as a non-null field. Callers
 * get an instance from inflate, which builds the view tree and then hands it to bind, or from bind
 * alone when the tree already exists. bind looks up every child by id and throws a
 * NullPointerException naming the first id it cannot find, so a returned binding never has an
 * empty field.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;
import com.pridavo.oneplay.ui.pin.PinNumberPicker;

public final class PinGuidanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView guidanceDescription;

  @NonNull
  public final TextView guidanceTitle;

  @NonNull
  public final PinNumberPicker pinPicker1;

  @NonNull
  public final PinNumberPicker pinPicker2;

  @NonNull
  public final PinNumberPicker pinPicker3;

  @NonNull
  public final PinNumberPicker pinPicker4;

  @NonNull
  public final TextView tvPinError;

  private PinGuidanceBinding(@NonNull LinearLayout rootView,
      @NonNull TextView guidanceDescription, @NonNull TextView guidanceTitle,
      @NonNull PinNumberPicker pinPicker1, @NonNull PinNumberPicker pinPicker2,
      @NonNull PinNumberPicker pinPicker3, @NonNull PinNumberPicker pinPicker4,
      @NonNull TextView tvPinError) {
    this.rootView = rootView;
    this.guidanceDescription = guidanceDescription;
    this.guidanceTitle = guidanceTitle;
    this.pinPicker1 = pinPicker1;
    this.pinPicker2 = pinPicker2;
    this.pinPicker3 = pinPicker3;
    this.pinPicker4 = pinPicker4;
    this.tvPinError = tvPinError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Returns a binding whose root belongs to no parent; the caller must add getRoot() to a
   * hierarchy itself.
   */
  @NonNull
  public static PinGuidanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinGuidanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so the inflater returns the layout's own root rather
    // than parent, and bind needs that root for its LinearLayout cast; parent still supplies
    // layout params, and attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.pin_guidance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinGuidanceBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so after a break it still holds the id that was not
    // found. The lookups run in id-name order, not layout order, and stop at the first missing
    // view.
    missingId: {
      id = R.id.guidance_description;
      TextView guidanceDescription = ViewBindings.findChildViewById(rootView, id);
      if (guidanceDescription == null) {
        break missingId;
      }

      id = R.id.guidance_title;
      TextView guidanceTitle = ViewBindings.findChildViewById(rootView, id);
      if (guidanceTitle == null) {
        break missingId;
      }

      id = R.id.pin_picker_1;
      PinNumberPicker pinPicker1 = ViewBindings.findChildViewById(rootView, id);
      if (pinPicker1 == null) {
        break missingId;
      }

      id = R.id.pin_picker_2;
      PinNumberPicker pinPicker2 = ViewBindings.findChildViewById(rootView, id);
      if (pinPicker2 == null) {
        break missingId;
      }

      id = R.id.pin_picker_3;
      PinNumberPicker pinPicker3 = ViewBindings.findChildViewById(rootView, id);
      if (pinPicker3 == null) {
        break missingId;
      }

      id = R.id.pin_picker_4;
      PinNumberPicker pinPicker4 = ViewBindings.findChildViewById(rootView, id);
      if (pinPicker4 == null) {
        break missingId;
      }

      id = R.id.tv_pin_error;
      TextView tvPinError = ViewBindings.findChildViewById(rootView, id);
      if (tvPinError == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type makes bind
      // throw ClassCastException instead.
      return new PinGuidanceBinding((LinearLayout) rootView, guidanceDescription, guidanceTitle,
          pinPicker1, pinPicker2, pinPicker3, pinPicker4, tvPinError);
    }
    // getResourceName returns the full name. If pin_picker_3 were absent, the message would be
    // "Missing required view with ID: com.pridavo.oneplay:id/pin_picker_3".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
