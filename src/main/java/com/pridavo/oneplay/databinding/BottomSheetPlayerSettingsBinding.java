/*
 * Binds the player settings bottom sheet layout to typed fields: a close button, five setting rows
 * (audio, quality, server, speed and subtitles), and one text view per row for its current value.
 * Both inflate overloads finish in bind. bind looks up every required child by id and calls the
 * private constructor only after all of them are found, so a returned binding has no null fields.
 * If a view is missing, the lookup stops at the first failure and throws an exception that names
 * the missing resource.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class BottomSheetPlayerSettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns the same LinearLayout that bind
   * received.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final LinearLayout settingAudio;

  @NonNull
  public final LinearLayout settingQuality;

  @NonNull
  public final LinearLayout settingServer;

  @NonNull
  public final LinearLayout settingSpeed;

  @NonNull
  public final LinearLayout settingSubtitles;

  @NonNull
  public final TextView tvAudioCurrent;

  @NonNull
  public final TextView tvQualityCurrent;

  @NonNull
  public final TextView tvServerCurrent;

  @NonNull
  public final TextView tvSpeedCurrent;

  @NonNull
  public final TextView tvSubtitlesCurrent;

  /**
   * Private, so bind is the only way to build an instance, and only after every lookup has
   * succeeded.
   */
  private BottomSheetPlayerSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnClose, @NonNull LinearLayout settingAudio,
      @NonNull LinearLayout settingQuality, @NonNull LinearLayout settingServer,
      @NonNull LinearLayout settingSpeed, @NonNull LinearLayout settingSubtitles,
      @NonNull TextView tvAudioCurrent, @NonNull TextView tvQualityCurrent,
      @NonNull TextView tvServerCurrent, @NonNull TextView tvSpeedCurrent,
      @NonNull TextView tvSubtitlesCurrent) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.settingAudio = settingAudio;
    this.settingQuality = settingQuality;
    this.settingServer = settingServer;
    this.settingSpeed = settingSpeed;
    this.settingSubtitles = settingSubtitles;
    this.tvAudioCurrent = tvAudioCurrent;
    this.tvQualityCurrent = tvQualityCurrent;
    this.tvServerCurrent = tvServerCurrent;
    this.tvSpeedCurrent = tvSpeedCurrent;
    this.tvSubtitlesCurrent = tvSubtitlesCurrent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetPlayerSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout params from a parent and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetPlayerSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, because inflating with attachToRoot true would return the parent
    // instead of the layout root, and bind would then search the wrong view; the parent is still
    // passed so the layout's params resolve against it.
    View root = inflater.inflate(R.layout.bottom_sheet_player_settings, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetPlayerSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each break jumps past the return to the throw below, so the block ends normally only by
    // returning a complete binding.
    missingId: {
      // The lookup order decides which id is reported: if btn_close and setting_audio are both
      // absent, only btn_close is named.
      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.setting_audio;
      LinearLayout settingAudio = ViewBindings.findChildViewById(rootView, id);
      if (settingAudio == null) {
        break missingId;
      }

      id = R.id.setting_quality;
      LinearLayout settingQuality = ViewBindings.findChildViewById(rootView, id);
      if (settingQuality == null) {
        break missingId;
      }

      id = R.id.setting_server;
      LinearLayout settingServer = ViewBindings.findChildViewById(rootView, id);
      if (settingServer == null) {
        break missingId;
      }

      id = R.id.setting_speed;
      LinearLayout settingSpeed = ViewBindings.findChildViewById(rootView, id);
      if (settingSpeed == null) {
        break missingId;
      }

      id = R.id.setting_subtitles;
      LinearLayout settingSubtitles = ViewBindings.findChildViewById(rootView, id);
      if (settingSubtitles == null) {
        break missingId;
      }

      id = R.id.tv_audio_current;
      TextView tvAudioCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioCurrent == null) {
        break missingId;
      }

      id = R.id.tv_quality_current;
      TextView tvQualityCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvQualityCurrent == null) {
        break missingId;
      }

      id = R.id.tv_server_current;
      TextView tvServerCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvServerCurrent == null) {
        break missingId;
      }

      id = R.id.tv_speed_current;
      TextView tvSpeedCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeedCurrent == null) {
        break missingId;
      }

      id = R.id.tv_subtitles_current;
      TextView tvSubtitlesCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitlesCurrent == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root fails here with a
      // ClassCastException rather than the missing-view message.
      return new BottomSheetPlayerSettingsBinding((LinearLayout) rootView, btnClose, settingAudio,
          settingQuality, settingServer, settingSpeed, settingSubtitles, tvAudioCurrent,
          tvQualityCurrent, tvServerCurrent, tvSpeedCurrent, tvSubtitlesCurrent);
    }
    // Turns the numeric id into its full name, for example
    // "com.pridavo.oneplay:id/setting_speed", so the message names the view rather than an
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, so a caller that wants to recover from a
    // layout mismatch must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
