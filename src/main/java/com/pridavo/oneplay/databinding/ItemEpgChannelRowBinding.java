/*
 * Binds item_epg_channel_row, a LinearLayout root holding an ImageView, two TextViews, a plain
 * View and a RecyclerView, to typed public fields. Both inflate overloads create the view tree and
 * pass its root to bind. An instance exists only after bind has found all five children in order,
 * so none of the fields can be null.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemEpgChannelRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final TextView channelNumber;

  /**
   * Plain View, so a view of any class under playing_indicator passes the lookup without a cast
   * failure.
   */
  @NonNull
  public final View playingIndicator;

  /**
   * Only looked up here. No adapter or layout manager is set, so whoever uses the binding must
   * configure it before it displays items.
   */
  @NonNull
  public final RecyclerView programsRecycler;

  private ItemEpgChannelRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView channelLogo, @NonNull TextView channelName,
      @NonNull TextView channelNumber, @NonNull View playingIndicator,
      @NonNull RecyclerView programsRecycler) {
    this.rootView = rootView;
    this.channelLogo = channelLogo;
    this.channelName = channelName;
    this.channelNumber = channelNumber;
    this.playingIndicator = playingIndicator;
    this.programsRecycler = programsRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpgChannelRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for the root's layout params, and the inflater never attaches the
   * view. When attachToParent is true, addView does the attaching and needs a non-null parent.
   */
  @NonNull
  public static ItemEpgChannelRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_epg_channel_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpgChannelRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.channel_logo;
      // The generic lookup casts at assignment. A view under this id that is not an ImageView
      // throws ClassCastException rather than taking the missing-view path.
      ImageView channelLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelLogo == null) {
        break missingId;
      }

      id = R.id.channel_name;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.channel_number;
      TextView channelNumber = ViewBindings.findChildViewById(rootView, id);
      if (channelNumber == null) {
        break missingId;
      }

      id = R.id.playing_indicator;
      View playingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (playingIndicator == null) {
        break missingId;
      }

      id = R.id.programs_recycler;
      RecyclerView programsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (programsRecycler == null) {
        break missingId;
      }

      // bind accepts any View, so a root that is not a LinearLayout throws ClassCastException
      // here, once all five lookups have passed.
      return new ItemEpgChannelRowBinding((LinearLayout) rootView, channelLogo, channelName,
          channelNumber, playingIndicator, programsRecycler);
    }
    // Example: if channel_number is absent, the logo and name lookups pass and id is
    // R.id.channel_number. playing_indicator and programs_recycler are never checked, so the
    // message names only channel_number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
