/*
 * Binds R.layout.bottom_sheet_channel_epg to typed fields: a channel logo ImageView, a name
 * TextView, a close ImageButton, a watch-live Button, a programs RecyclerView, a ProgressBar and
 * an empty-state LinearLayout. inflate creates the layout detached, adds it to the parent only
 * when asked, and returns what bind builds. bind finds all seven children under the root in a
 * fixed order and either constructs the binding or throws NullPointerException naming the first
 * absent id. The binding only holds references; showing or hiding the progress bar, list and empty
 * state is left to its callers.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class BottomSheetChannelEpgBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind requires the root to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivChannelLogo;

  @NonNull
  public final TextView tvChannelName;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final Button btnWatchLive;

  @NonNull
  public final RecyclerView rvPrograms;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout emptyStateContainer;

  private BottomSheetChannelEpgBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivChannelLogo, @NonNull TextView tvChannelName, @NonNull ImageButton btnClose, @NonNull Button btnWatchLive, @NonNull RecyclerView rvPrograms, @NonNull ProgressBar progressBar, @NonNull LinearLayout emptyStateContainer) {
    this.rootView = rootView;
    this.ivChannelLogo = ivChannelLogo;
    this.tvChannelName = tvChannelName;
    this.btnClose = btnClose;
    this.btnWatchLive = btnWatchLive;
    this.rvPrograms = rvPrograms;
    this.progressBar = progressBar;
    this.emptyStateContainer = emptyStateContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetChannelEpgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetChannelEpgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the inflated LinearLayout rather than the
    // parent, which is what bind casts.
    View root = inflater.inflate(R.layout.bottom_sheet_channel_epg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetChannelEpgBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_channel_logo;
      ImageView ivChannelLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivChannelLogo == null) {
        break missingId;
      }

      id = R.id.tv_channel_name;
      TextView tvChannelName = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelName == null) {
        break missingId;
      }

      id = R.id.btn_close;
      // R.id.btn_close is bound as a Button in DialogOverviewTvBinding. In this layout the view
      // must be an ImageButton, or this assignment throws ClassCastException.
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_watch_live;
      Button btnWatchLive = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchLive == null) {
        break missingId;
      }

      id = R.id.rv_programs;
      RecyclerView rvPrograms = ViewBindings.findChildViewById(rootView, id);
      if (rvPrograms == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.empty_state_container;
      LinearLayout emptyStateContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateContainer == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null. The cast throws ClassCastException
      // for a root that is not a LinearLayout.
      return new BottomSheetChannelEpgBinding((LinearLayout) rootView, ivChannelLogo, tvChannelName, btnClose, btnWatchLive, rvPrograms, progressBar, emptyStateContainer);
    }
    // If, say, rv_programs is absent, the four earlier lookups have succeeded, id is
    // R.id.rv_programs, and the message ends with id/rv_programs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
