/*
 * Binds the VLC player settings bottom sheet to typed fields: a close button, four setting rows
 * (audio, server, speed and subtitles), and a text view per row for its current value. Unlike
 * BottomSheetPlayerSettingsBinding, it has no quality row or quality text. inflate leads to bind,
 * which checks each required id in turn and builds the binding only when all nine are present.
 * Otherwise it throws, naming the first missing id.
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

public final class BottomSheetVlcPlayerSettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final LinearLayout settingAudio;

  @NonNull
  public final LinearLayout settingServer;

  @NonNull
  public final LinearLayout settingSpeed;

  @NonNull
  public final LinearLayout settingSubtitles;

  @NonNull
  public final TextView tvAudioCurrent;

  @NonNull
  public final TextView tvServerCurrent;

  @NonNull
  public final TextView tvSpeedCurrent;

  @NonNull
  public final TextView tvSubtitlesCurrent;

  /**
   * Reached only from bind once every view has been found, so each public field is non-null.
   */
  private BottomSheetVlcPlayerSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnClose, @NonNull LinearLayout settingAudio,
      @NonNull LinearLayout settingServer, @NonNull LinearLayout settingSpeed,
      @NonNull LinearLayout settingSubtitles, @NonNull TextView tvAudioCurrent,
      @NonNull TextView tvServerCurrent, @NonNull TextView tvSpeedCurrent,
      @NonNull TextView tvSubtitlesCurrent) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.settingAudio = settingAudio;
    this.settingServer = settingServer;
    this.settingSpeed = settingSpeed;
    this.settingSubtitles = settingSubtitles;
    this.tvAudioCurrent = tvAudioCurrent;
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
  public static BottomSheetVlcPlayerSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetVlcPlayerSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the layout's own root, not the parent, comes back and is
    // passed to bind.
    View root = inflater.inflate(R.layout.bottom_sheet_vlc_player_settings, parent, false);
    // Attaching by hand needs a non-null parent; a null parent with true throws a
    // NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetVlcPlayerSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labeled block to the throw; success leaves only through
    // the return.
    missingId: {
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

      // The quality lookup is skipped here, so a layout that has no setting_quality still binds.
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

      // Casting the root throws a ClassCastException if the layout root is not a LinearLayout.
      return new BottomSheetVlcPlayerSettingsBinding((LinearLayout) rootView, btnClose,
          settingAudio, settingServer, settingSpeed, settingSubtitles, tvAudioCurrent,
          tvServerCurrent, tvSpeedCurrent, tvSubtitlesCurrent);
    }
    // id still holds the lookup that failed, giving a name such as
    // "com.pridavo.oneplay:id/tv_audio_current".
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by the full resource name from getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
