/*
 * Binds a season row layout: a LinearLayout root holding a label, an episode count and a leanback
 * HorizontalGridView for the episodes. Either inflate overload produces the root and hands it to
 * bind, which resolves the three ids in a fixed order and constructs the binding only when all are
 * present. Callers then read the views through the public final fields for as long as the root
 * lives.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.HorizontalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemSeasonRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HorizontalGridView hgvSeasonEpisodes;

  @NonNull
  public final TextView tvEpisodeCount;

  @NonNull
  public final TextView tvSeasonLabel;

  private ItemSeasonRowBinding(@NonNull LinearLayout rootView,
      @NonNull HorizontalGridView hgvSeasonEpisodes, @NonNull TextView tvEpisodeCount,
      @NonNull TextView tvSeasonLabel) {
    this.rootView = rootView;
    this.hgvSeasonEpisodes = hgvSeasonEpisodes;
    this.tvEpisodeCount = tvEpisodeCount;
    this.tvSeasonLabel = tvSeasonLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSeasonRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSeasonRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot false and adding the view afterwards lets parent supply layout params
    // even when the caller does not attach; if attachToParent is true, parent must be non-null or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_season_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSeasonRowBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's id for the error.
    int id;
    missingId: {
      id = R.id.hgv_season_episodes;
      HorizontalGridView hgvSeasonEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (hgvSeasonEpisodes == null) {
        break missingId;
      }

      id = R.id.tv_episode_count;
      TextView tvEpisodeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeCount == null) {
        break missingId;
      }

      id = R.id.tv_season_label;
      TextView tvSeasonLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSeasonLabel == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root class throws
      // ClassCastException here.
      return new ItemSeasonRowBinding((LinearLayout) rootView, hgvSeasonEpisodes, tvEpisodeCount,
          tvSeasonLabel);
    }
    // Because lookups run grid, count, label, a layout missing both the grid and the label reports
    // hgv_season_episodes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
