/*
 * Binds the timed-recording dialog layout to a title text view and six buttons: 30 minutes, 1, 2
 * and 3 hours, custom, and cancel. inflate creates the tree from R.layout.dialog_timed_recording
 * and always finishes in bind. bind looks up the seven views one by one and builds the binding
 * only when all seven exist. Callers attach their duration handlers to the button fields once a
 * binding is returned.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

/**
 * The seven view fields are final and are all filled in one constructor call from bind, so none is
 * ever null on a returned binding.
 */
public final class DialogTimedRecordingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTimedTitle;

  @NonNull
  public final Button btn30min;

  @NonNull
  public final Button btn1hr;

  @NonNull
  public final Button btn2hr;

  @NonNull
  public final Button btn3hr;

  @NonNull
  public final Button btnCustom;

  @NonNull
  public final Button btnTimedCancel;

  /**
   * The constructor's parameter order matches the order of the lookups in bind and the order of
   * the field declarations.
   */
  private DialogTimedRecordingBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTimedTitle, @NonNull Button btn30min, @NonNull Button btn1hr, @NonNull Button btn2hr, @NonNull Button btn3hr, @NonNull Button btnCustom, @NonNull Button btnTimedCancel) {
    this.rootView = rootView;
    this.tvTimedTitle = tvTimedTitle;
    this.btn30min = btn30min;
    this.btn1hr = btn1hr;
    this.btn2hr = btn2hr;
    this.btn3hr = btn3hr;
    this.btnCustom = btnCustom;
    this.btnTimedCancel = btnTimedCancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTimedRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTimedRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root by itself. With attachToParent true, parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.dialog_timed_recording, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTimedRecordingBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so the first failure breaks out with the id of the
    // view that was missing. For example, a layout whose btn_2hr is absent passes the title,
    // btn_30min and btn_1hr, then stops and names btn_2hr. The views after it are never looked up.
    missingId: {
      id = R.id.tv_timed_title;
      TextView tvTimedTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTimedTitle == null) {
        break missingId;
      }

      id = R.id.btn_30min;
      Button btn30min = ViewBindings.findChildViewById(rootView, id);
      if (btn30min == null) {
        break missingId;
      }

      id = R.id.btn_1hr;
      Button btn1hr = ViewBindings.findChildViewById(rootView, id);
      if (btn1hr == null) {
        break missingId;
      }

      id = R.id.btn_2hr;
      Button btn2hr = ViewBindings.findChildViewById(rootView, id);
      if (btn2hr == null) {
        break missingId;
      }

      id = R.id.btn_3hr;
      Button btn3hr = ViewBindings.findChildViewById(rootView, id);
      if (btn3hr == null) {
        break missingId;
      }

      id = R.id.btn_custom;
      Button btnCustom = ViewBindings.findChildViewById(rootView, id);
      if (btnCustom == null) {
        break missingId;
      }

      id = R.id.btn_timed_cancel;
      Button btnTimedCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnTimedCancel == null) {
        break missingId;
      }

      // The binding is built only once all seven lookups have succeeded. The cast requires the
      // layout's root to be a LinearLayout.
      return new DialogTimedRecordingBinding((LinearLayout) rootView, tvTimedTitle, btn30min, btn1hr, btn2hr, btn3hr, btnCustom, btnTimedCancel);
    }
    // The message uses the resource's full name for the id left by the failed lookup. The
    // exception type is NullPointerException, even though the cause is a view missing from the
    // layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
