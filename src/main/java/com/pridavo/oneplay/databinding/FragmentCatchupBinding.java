/*
 * Holds typed references to the fourteen views of the fragment_catchup layout plus its
 * LinearLayout root, so callers can reach them without repeated lookups. Callers get an instance
 * from inflate, which inflates the layout and optionally attaches it, or from bind on a tree that
 * is already inflated; inflate always ends in bind. bind looks up each id in a fixed order and
 * either returns a fully populated instance or throws, naming the first id it could not find.
 * Every field is final and set once in the private constructor, so the references never change
 * after binding.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;
import com.pridavo.oneplay.views.ChannelPreviewView;

public final class FragmentCatchupBinding implements ViewBinding {
  /**
   * Root of the bound tree, exposed only through getRoot. bind casts the passed view to
   * LinearLayout, so a tree whose root is any other type fails with a ClassCastException instead
   * of the missing-id error.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final ChannelPreviewView channelPreview;

  @NonNull
  public final FrameLayout channelsContainer;

  @NonNull
  public final VerticalGridView channelsList;

  @NonNull
  public final LinearLayout datesContainer;

  @NonNull
  public final VerticalGridView datesList;

  @NonNull
  public final TextView noProgramsMessage;

  @NonNull
  public final TextView programDescription;

  @NonNull
  public final LinearLayout programInfoContainer;

  @NonNull
  public final TextView programTime;

  @NonNull
  public final TextView programTitle;

  @NonNull
  public final FrameLayout programsContainer;

  @NonNull
  public final VerticalGridView programsList;

  @NonNull
  public final LinearLayout videoPreviewContainer;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private FragmentCatchupBinding(@NonNull LinearLayout rootView, @NonNull TextView channelName,
      @NonNull ChannelPreviewView channelPreview, @NonNull FrameLayout channelsContainer,
      @NonNull VerticalGridView channelsList, @NonNull LinearLayout datesContainer,
      @NonNull VerticalGridView datesList, @NonNull TextView noProgramsMessage,
      @NonNull TextView programDescription, @NonNull LinearLayout programInfoContainer,
      @NonNull TextView programTime, @NonNull TextView programTitle,
      @NonNull FrameLayout programsContainer, @NonNull VerticalGridView programsList,
      @NonNull LinearLayout videoPreviewContainer) {
    this.rootView = rootView;
    this.channelName = channelName;
    this.channelPreview = channelPreview;
    this.channelsContainer = channelsContainer;
    this.channelsList = channelsList;
    this.datesContainer = datesContainer;
    this.datesList = datesList;
    this.noProgramsMessage = noProgramsMessage;
    this.programDescription = programDescription;
    this.programInfoContainer = programInfoContainer;
    this.programTime = programTime;
    this.programTitle = programTitle;
    this.programsContainer = programsContainer;
    this.programsList = programsList;
    this.videoPreviewContainer = videoPreviewContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCatchupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCatchupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params for the root.
    // attachToRoot is false here, and adding the view is left to the caller's flag below. bind
    // then runs on the same root whether or not it was attached.
    View root = inflater.inflate(R.layout.fragment_catchup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCatchupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id in id before the lookup and breaks out of this labelled block when
    // the view is absent, so after a break id still holds the id that failed. Lookups run in the
    // listed order, so if both channel_name and dates_list are missing, the error names
    // channel_name.
    missingId: {
      id = R.id.channel_name;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.channel_preview;
      ChannelPreviewView channelPreview = ViewBindings.findChildViewById(rootView, id);
      if (channelPreview == null) {
        break missingId;
      }

      id = R.id.channels_container;
      FrameLayout channelsContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelsContainer == null) {
        break missingId;
      }

      id = R.id.channels_list;
      VerticalGridView channelsList = ViewBindings.findChildViewById(rootView, id);
      if (channelsList == null) {
        break missingId;
      }

      id = R.id.dates_container;
      LinearLayout datesContainer = ViewBindings.findChildViewById(rootView, id);
      if (datesContainer == null) {
        break missingId;
      }

      id = R.id.dates_list;
      VerticalGridView datesList = ViewBindings.findChildViewById(rootView, id);
      if (datesList == null) {
        break missingId;
      }

      id = R.id.no_programs_message;
      TextView noProgramsMessage = ViewBindings.findChildViewById(rootView, id);
      if (noProgramsMessage == null) {
        break missingId;
      }

      id = R.id.program_description;
      TextView programDescription = ViewBindings.findChildViewById(rootView, id);
      if (programDescription == null) {
        break missingId;
      }

      id = R.id.program_info_container;
      LinearLayout programInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (programInfoContainer == null) {
        break missingId;
      }

      id = R.id.program_time;
      TextView programTime = ViewBindings.findChildViewById(rootView, id);
      if (programTime == null) {
        break missingId;
      }

      id = R.id.program_title;
      TextView programTitle = ViewBindings.findChildViewById(rootView, id);
      if (programTitle == null) {
        break missingId;
      }

      id = R.id.programs_container;
      FrameLayout programsContainer = ViewBindings.findChildViewById(rootView, id);
      if (programsContainer == null) {
        break missingId;
      }

      id = R.id.programs_list;
      VerticalGridView programsList = ViewBindings.findChildViewById(rootView, id);
      if (programsList == null) {
        break missingId;
      }

      id = R.id.video_preview_container;
      LinearLayout videoPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoPreviewContainer == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. The argument order must match the
      // constructor's parameter order exactly, because several arguments share a type (five
      // TextViews, three VerticalGridViews), and a swap would still compile while binding the
      // wrong view.
      return new FragmentCatchupBinding((LinearLayout) rootView, channelName, channelPreview,
          channelsContainer, channelsList, datesContainer, datesList, noProgramsMessage,
          programDescription, programInfoContainer, programTime, programTitle, programsContainer,
          programsList, videoPreviewContainer);
    }
    // getResourceName turns the numeric id back into its package:type/entry form, so the exception
    // reads, for example, "Missing required view with ID:" followed by something ending in
    // id/channel_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
