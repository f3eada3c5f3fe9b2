/*
 * Maps the TV movie layout to typed fields: a ConstraintLayout root holding a banner image, a
 * RecyclerView, a VerticalGridView and an included loading layout. Instances come from inflate,
 * which inflates R.layout.fragment_movie_tv and calls bind, or from bind on an existing view. bind
 * checks four ids in order and throws a NullPointerException naming the first missing one.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class FragmentMovieTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a nested binding rather than a View; the included layout, found under the id is_loading,
   * is reached through this object.
   */
  @NonNull
  public final LayoutIsLoadingTvBinding isLoading;

  @NonNull
  public final ImageView ivMovieBanner;

  @NonNull
  public final RecyclerView rvMovieMobile;

  @NonNull
  public final VerticalGridView vgvMovie;

  private FragmentMovieTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutIsLoadingTvBinding isLoading, @NonNull ImageView ivMovieBanner,
      @NonNull RecyclerView rvMovieMobile, @NonNull VerticalGridView vgvMovie) {
    this.rootView = rootView;
    this.isLoading = isLoading;
    this.ivMovieBanner = ivMovieBanner;
    this.rvMovieMobile = rvMovieMobile;
    this.vgvMovie = vgvMovie;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMovieTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMovieTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches with addView only when asked; a true flag with a null parent
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_movie_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMovieTvBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.is_loading;
      View isLoading = ViewBindings.findChildViewById(rootView, id);
      if (isLoading == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so any exception it raises surfaces
      // before iv_movie_banner, rv_movie_mobile or vgv_movie are checked.
      LayoutIsLoadingTvBinding binding_isLoading = LayoutIsLoadingTvBinding.bind(isLoading);

      id = R.id.iv_movie_banner;
      ImageView ivMovieBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivMovieBanner == null) {
        break missingId;
      }

      id = R.id.rv_movie_mobile;
      RecyclerView rvMovieMobile = ViewBindings.findChildViewById(rootView, id);
      if (rvMovieMobile == null) {
        break missingId;
      }

      id = R.id.vgv_movie;
      VerticalGridView vgvMovie = ViewBindings.findChildViewById(rootView, id);
      if (vgvMovie == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all four ids resolve.
      return new FragmentMovieTvBinding((ConstraintLayout) rootView, binding_isLoading,
          ivMovieBanner, rvMovieMobile, vgvMovie);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
