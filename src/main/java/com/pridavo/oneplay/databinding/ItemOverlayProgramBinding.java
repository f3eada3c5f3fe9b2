/*
 * Gives typed access to an item_overlay_program row under a LinearLayout root: three status icons
 * for catchup, live and play, plus a program time and title. Both inflate overloads end in bind,
 * the sole caller of the private constructor, so an instance exists only once all five children
 * have been found.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemOverlayProgramBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView catchupIcon;

  @NonNull
  public final ImageView liveIcon;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final TextView programTime;

  @NonNull
  public final TextView programTitle;

  private ItemOverlayProgramBinding(@NonNull LinearLayout rootView, @NonNull ImageView catchupIcon,
      @NonNull ImageView liveIcon, @NonNull ImageView playIcon, @NonNull TextView programTime,
      @NonNull TextView programTitle) {
    this.rootView = rootView;
    this.catchupIcon = catchupIcon;
    this.liveIcon = liveIcon;
    this.playIcon = playIcon;
    this.programTime = programTime;
    this.programTitle = programTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOverlayProgramBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOverlayProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only to derive layout params here; attachToParent true then adds the view and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_overlay_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOverlayProgramBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // The icons are searched before the texts. If play_icon and program_title are both missing,
    // the break fires at play_icon, so only that ID appears in the message and the texts are never
    // searched.
    missingId: {
      id = R.id.catchup_icon;
      ImageView catchupIcon = ViewBindings.findChildViewById(rootView, id);
      if (catchupIcon == null) {
        break missingId;
      }

      id = R.id.live_icon;
      ImageView liveIcon = ViewBindings.findChildViewById(rootView, id);
      if (liveIcon == null) {
        break missingId;
      }

      id = R.id.play_icon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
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

      // The root cast requires a LinearLayout.
      return new ItemOverlayProgramBinding((LinearLayout) rootView, catchupIcon, liveIcon, playIcon,
          programTime, programTitle);
    }
    // getResourceName yields the package-qualified name of the missing ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
