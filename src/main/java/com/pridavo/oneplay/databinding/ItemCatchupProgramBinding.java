/*
 * Gives typed access to the play icon, time and title views of the item_catchup_program layout.
 * Both inflate overloads end in bind, which is also the entry point for a view inflated elsewhere.
 * bind resolves the three children in order and constructs the binding only if every one exists.
 * Otherwise it throws with the resource name of the first absent id.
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

/**
 * Layout cho EPG program item trong Catch-Up/Past TV section
 */
public final class ItemCatchupProgramBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final TextView programTime;

  @NonNull
  public final TextView programTitle;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private ItemCatchupProgramBinding(@NonNull LinearLayout rootView, @NonNull ImageView playIcon,
      @NonNull TextView programTime, @NonNull TextView programTitle) {
    this.rootView = rootView;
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
  public static ItemCatchupProgramBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCatchupProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_catchup_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCatchupProgramBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so on a break it holds the id that failed. For example,
    // a layout without program_time stops here after play_icon succeeded, and program_title is
    // never searched.
    missingId: {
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

      // The LinearLayout cast happens last, so a missing child is reported before a wrong root
      // type would be.
      return new ItemCatchupProgramBinding((LinearLayout) rootView, playIcon, programTime,
          programTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
