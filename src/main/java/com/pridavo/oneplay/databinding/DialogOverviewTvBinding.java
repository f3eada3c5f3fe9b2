/*
 * Binds the title and overview TextViews and a close Button of R.layout.dialog_overview_tv to a
 * LinearLayout root. The inflate overloads create the layout and call bind. bind resolves the
 * three ids in order, and on the first absent one it throws NullPointerException with that id's
 * resource name, so no partly filled binding is ever returned.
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

public final class DialogOverviewTvBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final TextView tvOverviewText;

  @NonNull
  public final Button btnClose;

  private DialogOverviewTvBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDialogTitle, @NonNull TextView tvOverviewText, @NonNull Button btnClose) {
    this.rootView = rootView;
    this.tvDialogTitle = tvDialogTitle;
    this.tvOverviewText = tvOverviewText;
    this.btnClose = btnClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOverviewTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOverviewTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_overview_tv, parent, false);
    // Only a non-null parent works with attachToParent true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOverviewTvBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tv_overview_text;
      TextView tvOverviewText = ViewBindings.findChildViewById(rootView, id);
      if (tvOverviewText == null) {
        break missingId;
      }

      // The same R.id.btn_close is an ImageButton in BottomSheetChannelEpgBinding; here it must be
      // a Button, or the assignment throws ClassCastException.
      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; a missing btn_close never gets here.
      return new DialogOverviewTvBinding((LinearLayout) rootView, tvDialogTitle, tvOverviewText, btnClose);
    }
    // For a missing tv_overview_text, tv_dialog_title was found first, id is
    // R.id.tv_overview_text, and the message ends in id/tv_overview_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
