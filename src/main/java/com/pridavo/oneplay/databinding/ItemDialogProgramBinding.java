/*
 * Binds the item_dialog_program layout, exposing its six children as typed, non-null fields so
 * callers skip per-view lookups. Both inflate overloads build the view tree and pass it to bind.
 * bind resolves every child by id and only then calls the private constructor; it can also be
 * called directly on a tree inflated elsewhere. A returned binding always holds all six children.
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

public final class ItemDialogProgramBinding implements ViewBinding {
  /**
   * Root of the tree; bind casts it to LinearLayout, so a layout whose root is another type fails
   * there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView catchupIcon;

  @NonNull
  public final LinearLayout iconsContainer;

  @NonNull
  public final ImageView liveIcon;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final TextView programTime;

  @NonNull
  public final TextView programTitle;

  private ItemDialogProgramBinding(@NonNull LinearLayout rootView, @NonNull ImageView catchupIcon,
      @NonNull LinearLayout iconsContainer, @NonNull ImageView liveIcon,
      @NonNull ImageView playIcon, @NonNull TextView programTime,
      @NonNull TextView programTitle) {
    // No checks here; the constructor is private and bind has already rejected any missing child.
    this.rootView = rootView;
    this.catchupIcon = catchupIcon;
    this.iconsContainer = iconsContainer;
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
  public static ItemDialogProgramBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is left unattached and gets no LayoutParams from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDialogProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params can be built from it; attaching is
    // done separately, so attachToParent true with a null parent fails at addView with
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_dialog_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDialogProgramBinding bind(@NonNull View rootView) {
    // On the first required child that is missing, break out with its id and fail.
    int id;
    missingId: {
      id = R.id.catchup_icon;
      // findChildViewById searches the descendants of rootView, not rootView itself.
      ImageView catchupIcon = ViewBindings.findChildViewById(rootView, id);
      if (catchupIcon == null) {
        break missingId;
      }

      id = R.id.icons_container;
      LinearLayout iconsContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconsContainer == null) {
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

      return new ItemDialogProgramBinding((LinearLayout) rootView, catchupIcon, iconsContainer,
          liveIcon, playIcon, programTime, programTitle);
    }
    // id still holds the last value set before the break; if catchup_icon and icons_container
    // resolve but live_icon does not, the message names live_icon in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
