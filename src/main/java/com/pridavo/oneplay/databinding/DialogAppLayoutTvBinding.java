/*
 * Binds the dialog_app_layout_tv layout to typed fields: a Button, a LinearLayout and a TextView
 * under a ConstraintLayout root. Both inflate overloads build the view tree and pass its root to
 * bind. bind looks the three children up by id and builds an instance only when all of them are
 * present.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class DialogAppLayoutTvBinding implements ViewBinding {
  /**
   * Top view of the layout, returned by getRoot with its ConstraintLayout type instead of plain
   * View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAppLayoutApply;

  @NonNull
  public final LinearLayout llAppLayout;

  @NonNull
  public final TextView tvAppLayoutTitle;

  /**
   * Private, so every instance comes from bind, which reaches this call only after all three
   * lookups returned non-null views.
   */
  private DialogAppLayoutTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnAppLayoutApply, @NonNull LinearLayout llAppLayout,
      @NonNull TextView tvAppLayoutTitle) {
    this.rootView = rootView;
    this.btnAppLayoutApply = btnAppLayoutApply;
    this.llAppLayout = llAppLayout;
    this.tvAppLayoutTitle = tvAppLayoutTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppLayoutTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets the parent only to build layout params and never attaches the view itself.
   * Attaching is a separate addView call, so attachToParent true with a null parent throws
   * NullPointerException there.
   */
  @NonNull
  public static DialogAppLayoutTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_app_layout_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppLayoutTvBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_app_layout_apply;
      Button btnAppLayoutApply = ViewBindings.findChildViewById(rootView, id);
      if (btnAppLayoutApply == null) {
        break missingId;
      }

      id = R.id.ll_app_layout;
      LinearLayout llAppLayout = ViewBindings.findChildViewById(rootView, id);
      if (llAppLayout == null) {
        break missingId;
      }

      id = R.id.tv_app_layout_title;
      TextView tvAppLayoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAppLayoutTitle == null) {
        break missingId;
      }

      return new DialogAppLayoutTvBinding((ConstraintLayout) rootView, btnAppLayoutApply,
          llAppLayout, tvAppLayoutTitle);
    }
    // Reached only when a lookup failed. For example, if the button and container are found but
    // the title is not, id still holds R.id.tv_app_layout_title, and that id's full resource name
    // ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
