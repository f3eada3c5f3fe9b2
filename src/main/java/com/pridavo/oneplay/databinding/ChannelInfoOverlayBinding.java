/*
 * Binds the channel info overlay: text views for the channel name, the program title and the
 * program time, under a LinearLayout root. bind checks the three ids in order and returns a
 * binding only when all are present; otherwise it throws with the resource name of the first one
 * missing.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ChannelInfoOverlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvChannelName;

  @NonNull
  public final TextView tvProgramTime;

  @NonNull
  public final TextView tvProgramTitle;

  /**
   * Only bind calls this, after each text view has been found.
   */
  private ChannelInfoOverlayBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvChannelName, @NonNull TextView tvProgramTime,
      @NonNull TextView tvProgramTitle) {
    this.rootView = rootView;
    this.tvChannelName = tvChannelName;
    this.tvProgramTime = tvProgramTime;
    this.tvProgramTitle = tvProgramTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelInfoOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the overlay comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelInfoOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false so that bind receives the overlay root and not the parent.
    View root = inflater.inflate(R.layout.channel_info_overlay, parent, false);
    if (attachToParent) {
      // parent must be non-null here; a null parent with true throws from addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelInfoOverlayBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The lookup order is channel name, program time, then program title, and this decides which
    // id is reported when several are missing.
    missingId: {
      id = R.id.tv_channel_name;
      TextView tvChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelName == null) {
        break missingId;
      }

      id = R.id.tv_program_time;
      TextView tvProgramTime = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramTime == null) {
        break missingId;
      }

      id = R.id.tv_program_title;
      TextView tvProgramTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramTitle == null) {
        break missingId;
      }

      // A root other than a LinearLayout fails this cast with a ClassCastException.
      return new ChannelInfoOverlayBinding((LinearLayout) rootView, tvChannelName, tvProgramTime,
          tvProgramTitle);
    }
    // getResourceName turns the failed numeric id into a name such as
    // "com.pridavo.oneplay:id/tv_program_time" for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
