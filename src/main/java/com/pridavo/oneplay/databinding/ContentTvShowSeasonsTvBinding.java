/*
 * Binds the content_tv_show_seasons_tv layout, which holds one Leanback horizontal grid, to a
 * typed final field. Both inflate overloads end in bind. bind returns a binding holding the root
 * and the grid, or throws a NullPointerException naming the grid's ID when it is absent.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.HorizontalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ContentTvShowSeasonsTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HorizontalGridView hgvEpisodes;

  private ContentTvShowSeasonsTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull HorizontalGridView hgvEpisodes) {
    this.rootView = rootView;
    this.hgvEpisodes = hgvEpisodes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentTvShowSeasonsTvBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root stays unattached and gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentTvShowSeasonsTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; addView attaches the root only when asked,
    // and then parent must not be null.
    View root = inflater.inflate(R.layout.content_tv_show_seasons_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentTvShowSeasonsTvBinding bind(@NonNull View rootView) {
    // Only one lookup is done, so the single if throws directly; the message would read "Missing
    // required view with ID: com.pridavo.oneplay:id/hgv_episodes".
    int id = R.id.hgv_episodes;
    HorizontalGridView hgvEpisodes = ViewBindings.findChildViewById(rootView, id);
    if (hgvEpisodes == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Casting fails with ClassCastException if the root is not a ConstraintLayout.
    return new ContentTvShowSeasonsTvBinding((ConstraintLayout) rootView, hgvEpisodes);
  }
}
