/*
 * Wraps the pin_number_picker layout, a FrameLayout root with a focus background view, a
 * LinearLayout holder and five TextViews, one for the current number and two on each side of it.
 * inflate builds the tree from the layout and passes its root to bind. bind may also be called
 * directly on an existing tree. bind resolves every child by id in a fixed order and either
 * returns a fully populated binding or throws, naming the first id that had no match.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class PinNumberPickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView pinCurrentNumber;

  /**
   * Declared as a plain View, so only View methods apply unless the caller casts it.
   */
  @NonNull
  public final View pinFocusedBackground;

  @NonNull
  public final TextView pinNext2Number;

  @NonNull
  public final TextView pinNextNumber;

  @NonNull
  public final LinearLayout pinNumberViewHolder;

  @NonNull
  public final TextView pinPrevious2Number;

  @NonNull
  public final TextView pinPreviousNumber;

  private PinNumberPickerBinding(@NonNull FrameLayout rootView,
      @NonNull TextView pinCurrentNumber, @NonNull View pinFocusedBackground,
      @NonNull TextView pinNext2Number, @NonNull TextView pinNextNumber,
      @NonNull LinearLayout pinNumberViewHolder, @NonNull TextView pinPrevious2Number,
      @NonNull TextView pinPreviousNumber) {
    this.rootView = rootView;
    this.pinCurrentNumber = pinCurrentNumber;
    this.pinFocusedBackground = pinFocusedBackground;
    this.pinNext2Number = pinNext2Number;
    this.pinNextNumber = pinNextNumber;
    this.pinNumberViewHolder = pinNumberViewHolder;
    this.pinPrevious2Number = pinPrevious2Number;
    this.pinPreviousNumber = pinPreviousNumber;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PinNumberPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PinNumberPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView after inflating with false, so the returned root is the
    // FrameLayout from the layout and not parent. attachToParent true therefore needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.pin_number_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PinNumberPickerBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set to the id it searched for,
    // which the code after the block turns into the error message.
    missingId: {
      id = R.id.pin_current_number;
      TextView pinCurrentNumber = ViewBindings.findChildViewById(rootView, id);
      if (pinCurrentNumber == null) {
        break missingId;
      }

      id = R.id.pin_focused_background;
      View pinFocusedBackground = ViewBindings.findChildViewById(rootView, id);
      if (pinFocusedBackground == null) {
        break missingId;
      }

      id = R.id.pin_next2_number;
      TextView pinNext2Number = ViewBindings.findChildViewById(rootView, id);
      if (pinNext2Number == null) {
        break missingId;
      }

      id = R.id.pin_next_number;
      TextView pinNextNumber = ViewBindings.findChildViewById(rootView, id);
      if (pinNextNumber == null) {
        break missingId;
      }

      // findChildViewById searches the subtrees of the root's children, so the holder can sit at
      // any depth below the FrameLayout, but it must be a LinearLayout to fit this local.
      id = R.id.pin_number_view_holder;
      LinearLayout pinNumberViewHolder = ViewBindings.findChildViewById(rootView, id);
      if (pinNumberViewHolder == null) {
        break missingId;
      }

      id = R.id.pin_previous2_number;
      TextView pinPrevious2Number = ViewBindings.findChildViewById(rootView, id);
      if (pinPrevious2Number == null) {
        break missingId;
      }

      id = R.id.pin_previous_number;
      TextView pinPreviousNumber = ViewBindings.findChildViewById(rootView, id);
      if (pinPreviousNumber == null) {
        break missingId;
      }

      // rootView is cast without a check; a root that is not a FrameLayout throws
      // ClassCastException here after all lookups have succeeded.
      return new PinNumberPickerBinding((FrameLayout) rootView, pinCurrentNumber,
          pinFocusedBackground, pinNext2Number, pinNextNumber, pinNumberViewHolder,
          pinPrevious2Number, pinPreviousNumber);
    }
    // For a missing pin_next_number the message reads "Missing required view with ID:
    // com.pridavo.oneplay:id/pin_next_number".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
