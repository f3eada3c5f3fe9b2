/*
 * Wraps the dialog_channel_options_tv layout and holds direct references to its seven option text
 * views, the channel logo image, and the channel name and program info text views, so callers need
 * no id lookups. Callers get an instance from one of the inflate methods or from bind. The inflate
 * methods build the layout and pass its root to bind. Calling bind directly works on a view tree
 * already inflated from this layout. bind resolves the ten children by id in a fixed order and
 * constructs the binding only when all of them are found, so every public field is non-null once
 * an instance exists.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

/**
 * All fields are final and are set once in the private constructor, so each instance refers to
 * exactly one inflated view tree.
 */
public final class DialogChannelOptionsTvBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot. It is typed as ConstraintLayout because bind casts
   * the root view to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnOptionCancel;

  @NonNull
  public final TextView btnOptionCancelScheduled;

  @NonNull
  public final TextView btnOptionChannelFavorite;

  @NonNull
  public final TextView btnOptionRecordProgram;

  @NonNull
  public final TextView btnOptionRecordTimed;

  @NonNull
  public final TextView btnOptionStopRecording;

  @NonNull
  public final TextView btnOptionWatchArchive;

  @NonNull
  public final ImageView ivOptionsChannelLogo;

  @NonNull
  public final TextView tvOptionsChannelName;

  @NonNull
  public final TextView tvProgramInfo;

  /**
   * Private, so instances come only from bind, which has already null-checked every view it passes
   * in.
   */
  private DialogChannelOptionsTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnOptionCancel, @NonNull TextView btnOptionCancelScheduled,
      @NonNull TextView btnOptionChannelFavorite, @NonNull TextView btnOptionRecordProgram,
      @NonNull TextView btnOptionRecordTimed, @NonNull TextView btnOptionStopRecording,
      @NonNull TextView btnOptionWatchArchive, @NonNull ImageView ivOptionsChannelLogo,
      @NonNull TextView tvOptionsChannelName, @NonNull TextView tvProgramInfo) {
    this.rootView = rootView;
    this.btnOptionCancel = btnOptionCancel;
    this.btnOptionCancelScheduled = btnOptionCancelScheduled;
    this.btnOptionChannelFavorite = btnOptionChannelFavorite;
    this.btnOptionRecordProgram = btnOptionRecordProgram;
    this.btnOptionRecordTimed = btnOptionRecordTimed;
    this.btnOptionStopRecording = btnOptionStopRecording;
    this.btnOptionWatchArchive = btnOptionWatchArchive;
    this.ivOptionsChannelLogo = ivOptionsChannelLogo;
    this.tvOptionsChannelName = tvOptionsChannelName;
    this.tvProgramInfo = tvProgramInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching. The root is then not attached
   * to anything and gets no layout parameters from a parent.
   */
  @NonNull
  public static DialogChannelOptionsTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChannelOptionsTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the parent, if any, only supplies layout parameters for
    // the root. The actual attach is done separately by addView below.
    View root = inflater.inflate(R.layout.dialog_channel_options_tv, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChannelOptionsTvBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported in the exception.
    int id;
    missingId: {
      id = R.id.btn_option_cancel;
      TextView btnOptionCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnOptionCancel == null) {
        break missingId;
      }

      id = R.id.btn_option_cancel_scheduled;
      TextView btnOptionCancelScheduled = ViewBindings.findChildViewById(rootView, id);
      if (btnOptionCancelScheduled == null) {
        break missingId;
      }

      id = R.id.btn_option_channel_favorite;
      TextView btnOptionChannelFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnOptionChannelFavorite == null) {
        break missingId;
      }

      id = R.id.btn_option_record_program;
      TextView btnOptionRecordProgram = ViewBindings.findChildViewById(rootView, id);
      if (btnOptionRecordProgram == null) {
        break missingId;
      }

      id = R.id.btn_option_record_timed;
      TextView btnOptionRecordTimed = ViewBindings.findChildViewById(rootView, id);
      if (btnOptionRecordTimed == null) {
        break missingId;
      }

      id = R.id.btn_option_stop_recording;
      TextView btnOptionStopRecording = ViewBindings.findChildViewById(rootView, id);
      if (btnOptionStopRecording == null) {
        break missingId;
      }

      id = R.id.btn_option_watch_archive;
      TextView btnOptionWatchArchive = ViewBindings.findChildViewById(rootView, id);
      if (btnOptionWatchArchive == null) {
        break missingId;
      }

      id = R.id.iv_options_channel_logo;
      ImageView ivOptionsChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivOptionsChannelLogo == null) {
        break missingId;
      }

      id = R.id.tv_options_channel_name;
      TextView tvOptionsChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionsChannelName == null) {
        break missingId;
      }

      id = R.id.tv_program_info;
      TextView tvProgramInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramInfo == null) {
        break missingId;
      }

      // The cast requires the top element of dialog_channel_options_tv to be a ConstraintLayout;
      // any other root class fails here with a ClassCastException.
      return new DialogChannelOptionsTvBinding((ConstraintLayout) rootView, btnOptionCancel,
          btnOptionCancelScheduled, btnOptionChannelFavorite, btnOptionRecordProgram,
          btnOptionRecordTimed, btnOptionStopRecording, btnOptionWatchArchive, ivOptionsChannelLogo,
          tvOptionsChannelName, tvProgramInfo);
    }
    // Example: if btn_option_cancel is found but btn_option_cancel_scheduled is not, id still
    // holds R.id.btn_option_cancel_scheduled at the break. getResourceName then yields a name of
    // the form package:id/btn_option_cancel_scheduled, and that name goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
