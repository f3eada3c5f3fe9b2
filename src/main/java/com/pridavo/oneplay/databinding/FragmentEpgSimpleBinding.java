/*
 * Binds fragment_epg_simple: a FrameLayout and six TextViews under a LinearLayout root. Both
 * inflate overloads turn into a call to bind on the inflated root. bind checks the seven ids in a
 * fixed order and stops at the first one that is absent. A returned instance therefore holds every
 * view, so callers can read the public fields without null checks.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class FragmentEpgSimpleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout epgGridPlaceholder;

  @NonNull
  public final TextView tvChannelName;

  @NonNull
  public final TextView tvChannelNumber;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvProgramDescription;

  @NonNull
  public final TextView tvProgramTime;

  @NonNull
  public final TextView tvProgramTitle;

  private FragmentEpgSimpleBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout epgGridPlaceholder, @NonNull TextView tvChannelName,
      @NonNull TextView tvChannelNumber, @NonNull TextView tvCurrentTime,
      @NonNull TextView tvProgramDescription, @NonNull TextView tvProgramTime,
      @NonNull TextView tvProgramTitle) {
    this.rootView = rootView;
    this.epgGridPlaceholder = epgGridPlaceholder;
    this.tvChannelName = tvChannelName;
    this.tvChannelNumber = tvChannelNumber;
    this.tvCurrentTime = tvCurrentTime;
    this.tvProgramDescription = tvProgramDescription;
    this.tvProgramTime = tvProgramTime;
    this.tvProgramTitle = tvProgramTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root gets no layout params from a parent and is not attached
   * anywhere.
   */
  @NonNull
  public static FragmentEpgSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEpgSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to turn the root's layout attributes into matching params, and false
    // keeps the inflater from attaching it. When asked, addView attaches it below, and it needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_epg_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEpgSimpleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.epg_grid_placeholder;
      // findChildViewById is generic, so the cast to FrameLayout happens at this assignment. A
      // view of another class under this id throws ClassCastException inside bind rather than
      // returning null.
      FrameLayout epgGridPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (epgGridPlaceholder == null) {
        break missingId;
      }

      id = R.id.tv_channel_name;
      TextView tvChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelName == null) {
        break missingId;
      }

      id = R.id.tv_channel_number;
      TextView tvChannelNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelNumber == null) {
        break missingId;
      }

      id = R.id.tv_current_time;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tv_program_description;
      TextView tvProgramDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramDescription == null) {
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

      // bind accepts any View, so a root that is not a LinearLayout throws ClassCastException
      // here, even after all seven lookups have passed.
      return new FragmentEpgSimpleBinding((LinearLayout) rootView, epgGridPlaceholder,
          tvChannelName, tvChannelNumber, tvCurrentTime, tvProgramDescription, tvProgramTime,
          tvProgramTitle);
    }
    // Only the first missing view is reported. If tv_current_time and tv_program_title are both
    // absent, id holds R.id.tv_current_time, and the later lookups never run. The second gap shows
    // up only after the first is restored.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
