/*
 * Binds the twenty-two child views of R.layout.dialog_pin_management under a LinearLayout root:
 * title and description texts, a pinDots LinearLayout, four dot ImageViews, a hint and an error
 * text, and thirteen Buttons named btn0 to btn9, btnClear, btnBack and btnCancel. The field set
 * and the ids searched are the same as in DialogPinEntryBinding, but inflate loads a different
 * layout resource. bind resolves all ids in field order. It builds the binding only when each is
 * present with the declared type, and otherwise throws NullPointerException with the first missing
 * id's name.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class DialogPinManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final LinearLayout pinDots;

  /**
   * The four dot fields are looked up one by one from the root; bind does not check that they sit
   * inside pinDots.
   */
  @NonNull
  public final ImageView dot1;

  @NonNull
  public final ImageView dot2;

  @NonNull
  public final ImageView dot3;

  @NonNull
  public final ImageView dot4;

  @NonNull
  public final TextView tvPinHint;

  @NonNull
  public final TextView tvError;

  /**
   * The digit keys are independent fields; nothing here groups them or maps a button to its digit,
   * so callers wire each one themselves.
   */
  @NonNull
  public final Button btn1;

  @NonNull
  public final Button btn2;

  @NonNull
  public final Button btn3;

  @NonNull
  public final Button btn4;

  @NonNull
  public final Button btn5;

  @NonNull
  public final Button btn6;

  @NonNull
  public final Button btn7;

  @NonNull
  public final Button btn8;

  @NonNull
  public final Button btn9;

  @NonNull
  public final Button btnClear;

  /**
   * btn0 sits between btnClear and btnBack in every list in this class, and the constructor call
   * depends on that position.
   */
  @NonNull
  public final Button btn0;

  /**
   * Bound as a Button, unlike the ImageButton that ActivitySearchMobileBinding expects for the
   * same R.id.btn_back.
   */
  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnCancel;

  /**
   * Arguments are matched by position only, so two views of the same type passed in swapped order
   * would compile and bind the wrong widgets.
   */
  private DialogPinManagementBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull TextView tvDescription, @NonNull LinearLayout pinDots, @NonNull ImageView dot1, @NonNull ImageView dot2, @NonNull ImageView dot3, @NonNull ImageView dot4, @NonNull TextView tvPinHint, @NonNull TextView tvError, @NonNull Button btn1, @NonNull Button btn2, @NonNull Button btn3, @NonNull Button btn4, @NonNull Button btn5, @NonNull Button btn6, @NonNull Button btn7, @NonNull Button btn8, @NonNull Button btn9, @NonNull Button btnClear, @NonNull Button btn0, @NonNull Button btnBack, @NonNull Button btnCancel) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.tvDescription = tvDescription;
    this.pinDots = pinDots;
    this.dot1 = dot1;
    this.dot2 = dot2;
    this.dot3 = dot3;
    this.dot4 = dot4;
    this.tvPinHint = tvPinHint;
    this.tvError = tvError;
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.btn4 = btn4;
    this.btn5 = btn5;
    this.btn6 = btn6;
    this.btn7 = btn7;
    this.btn8 = btn8;
    this.btn9 = btn9;
    this.btnClear = btnClear;
    this.btn0 = btn0;
    this.btnBack = btnBack;
    this.btnCancel = btnCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPinManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the inflater returns the dialog root itself; attaching
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_pin_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinManagementBinding bind(@NonNull View rootView) {
    int id;
    // Storing each id before searching means a break carries the failing id to the error path. If,
    // for instance, btn5 is absent, btn1 to btn4 and every earlier view were found, id equals
    // R.id.btn5, and btn6 onward are skipped.
    missingId: {
      id = R.id.tv_title;
      // A view with id tv_title that is not a TextView fails here with ClassCastException, not
      // with the missing-view message.
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.pin_dots;
      LinearLayout pinDots = ViewBindings.findChildViewById(rootView, id);
      if (pinDots == null) {
        break missingId;
      }

      id = R.id.dot1;
      ImageView dot1 = ViewBindings.findChildViewById(rootView, id);
      if (dot1 == null) {
        break missingId;
      }

      id = R.id.dot2;
      ImageView dot2 = ViewBindings.findChildViewById(rootView, id);
      if (dot2 == null) {
        break missingId;
      }

      id = R.id.dot3;
      ImageView dot3 = ViewBindings.findChildViewById(rootView, id);
      if (dot3 == null) {
        break missingId;
      }

      id = R.id.dot4;
      ImageView dot4 = ViewBindings.findChildViewById(rootView, id);
      if (dot4 == null) {
        break missingId;
      }

      id = R.id.tv_pin_hint;
      TextView tvPinHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPinHint == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.btn1;
      Button btn1 = ViewBindings.findChildViewById(rootView, id);
      if (btn1 == null) {
        break missingId;
      }

      id = R.id.btn2;
      Button btn2 = ViewBindings.findChildViewById(rootView, id);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.btn3;
      Button btn3 = ViewBindings.findChildViewById(rootView, id);
      if (btn3 == null) {
        break missingId;
      }

      id = R.id.btn4;
      Button btn4 = ViewBindings.findChildViewById(rootView, id);
      if (btn4 == null) {
        break missingId;
      }

      id = R.id.btn5;
      Button btn5 = ViewBindings.findChildViewById(rootView, id);
      if (btn5 == null) {
        break missingId;
      }

      id = R.id.btn6;
      Button btn6 = ViewBindings.findChildViewById(rootView, id);
      if (btn6 == null) {
        break missingId;
      }

      id = R.id.btn7;
      Button btn7 = ViewBindings.findChildViewById(rootView, id);
      if (btn7 == null) {
        break missingId;
      }

      id = R.id.btn8;
      Button btn8 = ViewBindings.findChildViewById(rootView, id);
      if (btn8 == null) {
        break missingId;
      }

      id = R.id.btn9;
      Button btn9 = ViewBindings.findChildViewById(rootView, id);
      if (btn9 == null) {
        break missingId;
      }

      id = R.id.btn_clear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn0;
      Button btn0 = ViewBindings.findChildViewById(rootView, id);
      if (btn0 == null) {
        break missingId;
      }

      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      // Reached only when no lookup broke out of the block; a root that is not a LinearLayout
      // makes this cast throw ClassCastException.
      return new DialogPinManagementBinding((LinearLayout) rootView, tvTitle, tvDescription, pinDots, dot1, dot2, dot3, dot4, tvPinHint, tvError, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnClear, btn0, btnBack, btnCancel);
    }
    // In the btn5 example the resource name ends in id/btn5, and it is appended to the exception's
    // fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
