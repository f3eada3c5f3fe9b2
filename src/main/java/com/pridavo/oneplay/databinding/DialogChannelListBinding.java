/*
 * Holds typed references to the views of the channel list dialog layout, whose root is a
 * FrameLayout. These include three leanback VerticalGridView lists and the containers around them.
 * The inflate overloads inflate the layout and call bind on the root. bind looks up nine views by
 * id, in a fixed order. It builds the binding only when every lookup succeeds, and otherwise
 * throws naming the missing id.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class DialogChannelListBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to FrameLayout, so the layout's root must
   * be a FrameLayout or that cast fails.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnCloseDialog;

  @NonNull
  public final FrameLayout channelsContainer;

  @NonNull
  public final LinearLayout datesContainer;

  @NonNull
  public final LinearLayout dialogContent;

  @NonNull
  public final TextView noProgramsMessage;

  @NonNull
  public final FrameLayout programsContainer;

  @NonNull
  public final VerticalGridView rvChannels;

  @NonNull
  public final VerticalGridView rvDates;

  @NonNull
  public final VerticalGridView rvPrograms;

  /**
   * Private, so the only way to get an instance is through bind, after every view was found.
   */
  private DialogChannelListBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnCloseDialog, @NonNull FrameLayout channelsContainer,
      @NonNull LinearLayout datesContainer, @NonNull LinearLayout dialogContent,
      @NonNull TextView noProgramsMessage, @NonNull FrameLayout programsContainer,
      @NonNull VerticalGridView rvChannels, @NonNull VerticalGridView rvDates,
      @NonNull VerticalGridView rvPrograms) {
    this.rootView = rootView;
    this.btnCloseDialog = btnCloseDialog;
    this.channelsContainer = channelsContainer;
    this.datesContainer = datesContainer;
    this.dialogContent = dialogContent;
    this.noProgramsMessage = noProgramsMessage;
    this.programsContainer = programsContainer;
    this.rvChannels = rvChannels;
    this.rvDates = rvDates;
    this.rvPrograms = rvPrograms;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChannelListBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChannelListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here so that the call yields the inflated root rather than
    // parent. Attaching, when it is requested, is done separately below.
    View root = inflater.inflate(R.layout.dialog_channel_list, parent, false);
    // parent must be supplied whenever attachToParent is true, because addView is called on it
    // without a null check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChannelListBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the exception.
    int id;
    // Each unsuccessful lookup breaks out of this block, skipping the return below. The first
    // missing id in this sequence is the one that ends up in the exception.
    missingId: {
      id = R.id.btn_close_dialog;
      ImageButton btnCloseDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseDialog == null) {
        break missingId;
      }

      id = R.id.channels_container;
      FrameLayout channelsContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelsContainer == null) {
        break missingId;
      }

      id = R.id.dates_container;
      LinearLayout datesContainer = ViewBindings.findChildViewById(rootView, id);
      if (datesContainer == null) {
        break missingId;
      }

      id = R.id.dialog_content;
      LinearLayout dialogContent = ViewBindings.findChildViewById(rootView, id);
      if (dialogContent == null) {
        break missingId;
      }

      id = R.id.no_programs_message;
      TextView noProgramsMessage = ViewBindings.findChildViewById(rootView, id);
      if (noProgramsMessage == null) {
        break missingId;
      }

      id = R.id.programs_container;
      FrameLayout programsContainer = ViewBindings.findChildViewById(rootView, id);
      if (programsContainer == null) {
        break missingId;
      }

      id = R.id.rv_channels;
      VerticalGridView rvChannels = ViewBindings.findChildViewById(rootView, id);
      if (rvChannels == null) {
        break missingId;
      }

      id = R.id.rv_dates;
      VerticalGridView rvDates = ViewBindings.findChildViewById(rootView, id);
      if (rvDates == null) {
        break missingId;
      }

      id = R.id.rv_programs;
      VerticalGridView rvPrograms = ViewBindings.findChildViewById(rootView, id);
      if (rvPrograms == null) {
        break missingId;
      }

      // Executed only after all nine lookups found their views.
      return new DialogChannelListBinding((FrameLayout) rootView, btnCloseDialog, channelsContainer,
          datesContainer, dialogContent, noProgramsMessage, programsContainer, rvChannels, rvDates,
          rvPrograms);
    }
    // id holds the value of the lookup that broke out of the block, converted here into its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null guarantees that a binding never holds a null view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
