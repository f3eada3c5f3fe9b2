/*
 * Binds the content_tv_show_seasons_mobile layout, which holds one RecyclerView, to a typed final
 * field. inflate builds the tree and calls bind, which either finds the list by ID and wraps it
 * with the root or throws a NullPointerException naming the absent ID.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ContentTvShowSeasonsMobileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvEpisodesMobile;

  private ContentTvShowSeasonsMobileBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvEpisodesMobile) {
    this.rootView = rootView;
    this.rvEpisodesMobile = rvEpisodesMobile;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentTvShowSeasonsMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached, with no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentTvShowSeasonsMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the parent only provides layout params; when attachToParent is true,
    // addView needs a non-null parent.
    View root = inflater.inflate(R.layout.content_tv_show_seasons_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentTvShowSeasonsMobileBinding bind(@NonNull View rootView) {
    // With a single required child, no labelled block is needed; the failure branch can throw
    // straight away.
    int id = R.id.rv_episodes_mobile;
    RecyclerView rvEpisodesMobile = ViewBindings.findChildViewById(rootView, id);
    if (rvEpisodesMobile == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a ConstraintLayout, or the cast throws ClassCastException.
    return new ContentTvShowSeasonsMobileBinding((ConstraintLayout) rootView, rvEpisodesMobile);
  }
}
