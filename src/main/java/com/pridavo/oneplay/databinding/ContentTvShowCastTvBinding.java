/*
 * Binds the content_tv_show_cast_tv layout, a label above a Leanback horizontal grid, to two typed
 * final fields. inflate builds the tree and calls bind, which looks up the grid and then the
 * label, and throws for the first one it cannot find.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.HorizontalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ContentTvShowCastTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Leanback HorizontalGridView; any adapter or item setup is left to whoever holds the binding.
   */
  @NonNull
  public final HorizontalGridView hgvTvShowCast;

  @NonNull
  public final TextView tvTvShowCastLabel;

  private ContentTvShowCastTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull HorizontalGridView hgvTvShowCast, @NonNull TextView tvTvShowCastLabel) {
    this.rootView = rootView;
    this.hgvTvShowCast = hgvTvShowCast;
    this.tvTvShowCastLabel = tvTvShowCastLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentTvShowCastTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentTvShowCastTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, and attaching happens through addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.content_tv_show_cast_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentTvShowCastTvBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its ID.
    int id;
    // The grid is checked before the label, so if both are absent the error names
    // hgv_tv_show_cast.
    missingId: {
      id = R.id.hgv_tv_show_cast;
      HorizontalGridView hgvTvShowCast = ViewBindings.findChildViewById(rootView, id);
      if (hgvTvShowCast == null) {
        break missingId;
      }

      id = R.id.tv_tv_show_cast_label;
      TextView tvTvShowCastLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowCastLabel == null) {
        break missingId;
      }

      return new ContentTvShowCastTvBinding((ConstraintLayout) rootView, hgvTvShowCast,
          tvTvShowCastLabel);
    }
    // For example, an absent grid gives the message "Missing required view with ID:
    // com.pridavo.oneplay:id/hgv_tv_show_cast".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
