/*
 * Binds the content_movie_cast_tv layout. Both inflate methods inflate it and call bind, which
 * requires exactly two children, a HorizontalGridView and a label TextView, under a
 * ConstraintLayout root. An instance exists only when both children are found, and a missing child
 * makes bind throw with its resource name.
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

/**
 * Holds one tree; the root is reached through getRoot.
 */
public final class ContentMovieCastTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HorizontalGridView hgvMovieCast;

  @NonNull
  public final TextView tvMovieCastLabel;

  private ContentMovieCastTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull HorizontalGridView hgvMovieCast, @NonNull TextView tvMovieCastLabel) {
    this.rootView = rootView;
    this.hgvMovieCast = hgvMovieCast;
    this.tvMovieCastLabel = tvMovieCastLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMovieCastTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMovieCastTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the inflated root instead of parent while still applying
    // parent-based layout params. A true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.content_movie_cast_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMovieCastTvBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.hgv_movie_cast;
      // The grid is searched for first, so if both children are missing, the grid's id is the one
      // reported.
      HorizontalGridView hgvMovieCast = ViewBindings.findChildViewById(rootView, id);
      if (hgvMovieCast == null) {
        break missingId;
      }

      id = R.id.tv_movie_cast_label;
      TextView tvMovieCastLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieCastLabel == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root fails with
      // ClassCastException.
      return new ContentMovieCastTvBinding((ConstraintLayout) rootView, hgvMovieCast,
          tvMovieCastLabel);
    }
    // Turns the failing integer id into its full package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
