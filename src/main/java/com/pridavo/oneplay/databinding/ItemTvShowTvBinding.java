/*
 * Binds the item_tv_show_tv layout, a ConstraintLayout holding a FrameLayout, an image and a title
 * text view, to three public fields plus a private root. inflate builds the hierarchy and
 * delegates to bind. bind looks up the frame, then the image, then the title, and fails on the
 * first one that is absent. A built instance holds fixed references, so the code that fills the
 * item can read the fields repeatedly without another tree search.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemTvShowTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flTvShowPosterContainer;

  @NonNull
  public final ImageView ivTvShowPoster;

  @NonNull
  public final TextView tvTvShowTitle;

  private ItemTvShowTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flTvShowPosterContainer, @NonNull ImageView ivTvShowPoster,
      @NonNull TextView tvTvShowTitle) {
    this.rootView = rootView;
    this.flTvShowPosterContainer = flTvShowPosterContainer;
    this.ivTvShowPoster = ivTvShowPoster;
    this.tvTvShowTitle = tvTvShowTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTvShowTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTvShowTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here, and adding the view is a separate step, so the
    // binding comes out the same either way. A null parent combined with attachToParent true fails
    // at addView.
    View root = inflater.inflate(R.layout.item_tv_show_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTvShowTvBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The frame is checked before the image it presumably contains, so if both are missing the
      // exception names fl_tv_show_poster_container.
      id = R.id.fl_tv_show_poster_container;
      FrameLayout flTvShowPosterContainer = ViewBindings.findChildViewById(rootView, id);
      if (flTvShowPosterContainer == null) {
        break missingId;
      }

      id = R.id.iv_tv_show_poster;
      ImageView ivTvShowPoster = ViewBindings.findChildViewById(rootView, id);
      if (ivTvShowPoster == null) {
        break missingId;
      }

      id = R.id.tv_tv_show_title;
      TextView tvTvShowTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowTitle == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; any other type fails here with ClassCastException after
      // all three lookups have succeeded.
      return new ItemTvShowTvBinding((ConstraintLayout) rootView, flTvShowPosterContainer,
          ivTvShowPoster, tvTvShowTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
