/*
 * Binds item_epg_program, a LinearLayout root holding a CardView and three TextViews, to final
 * public fields. Both inflate overloads create the view tree and defer to bind. bind resolves
 * catchup_icon, program_card, program_time and program_title in that order and constructs the
 * binding only when none is missing.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemEpgProgramBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView, so the layout must declare a TextView or subclass under catchup_icon.
   * Otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView catchupIcon;

  @NonNull
  public final CardView programCard;

  @NonNull
  public final TextView programTime;

  @NonNull
  public final TextView programTitle;

  private ItemEpgProgramBinding(@NonNull LinearLayout rootView, @NonNull TextView catchupIcon,
      @NonNull CardView programCard, @NonNull TextView programTime,
      @NonNull TextView programTitle) {
    this.rootView = rootView;
    this.catchupIcon = catchupIcon;
    this.programCard = programCard;
    this.programTime = programTime;
    this.programTitle = programTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Null parent: the root receives no parent-derived layout params and stays detached.
   */
  @NonNull
  public static ItemEpgProgramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpgProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_epg_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpgProgramBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.catchup_icon;
      TextView catchupIcon = ViewBindings.findChildViewById(rootView, id);
      if (catchupIcon == null) {
        break missingId;
      }

      id = R.id.program_card;
      CardView programCard = ViewBindings.findChildViewById(rootView, id);
      if (programCard == null) {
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

      // bind accepts any View, so a root that is not a LinearLayout throws ClassCastException
      // here, after all four lookups have succeeded.
      return new ItemEpgProgramBinding((LinearLayout) rootView, catchupIcon, programCard,
          programTime, programTitle);
    }
    // Example: with program_card absent, catchup_icon passes and id becomes R.id.program_card. The
    // time and title lookups are skipped, and the message carries program_card's full resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
