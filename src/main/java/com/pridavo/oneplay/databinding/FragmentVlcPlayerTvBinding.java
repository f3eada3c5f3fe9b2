/*
 * Binds the TV VLC player layout, which holds a FrameLayout surface container and two app-specific
 * views for settings and playback controls under a ConstraintLayout root. inflate builds the tree
 * and hands the root to bind. bind looks up the three children by id in order and builds a holder
 * with final fields only when all are found. Otherwise it throws NullPointerException with the
 * resource name of the first missing id.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;
import com.pridavo.oneplay.fragments.player.settings.VlcPlayerSettingsTvView;
import com.pridavo.oneplay.views.player.VodPlayerControlsView;

public final class FragmentVlcPlayerTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final VlcPlayerSettingsTvView vlcSettings;

  @NonNull
  public final FrameLayout vlcSurfaceContainer;

  @NonNull
  public final VodPlayerControlsView vodControls;

  private FragmentVlcPlayerTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull VlcPlayerSettingsTvView vlcSettings,
      @NonNull FrameLayout vlcSurfaceContainer, @NonNull VodPlayerControlsView vodControls) {
    this.rootView = rootView;
    this.vlcSettings = vlcSettings;
    this.vlcSurfaceContainer = vlcSurfaceContainer;
    this.vodControls = vodControls;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVlcPlayerTvBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller gets a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVlcPlayerTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent stays false so that root is the inflated layout itself. Any attaching is done
    // by addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_vlc_player_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVlcPlayerTvBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so the error path reports the id that failed, for example
    // vod_controls if only that view is absent.
    missingId: {
      id = R.id.vlc_settings;
      // The generic lookup is cast to VlcPlayerSettingsTvView on assignment, so a view with this
      // id but of another class throws ClassCastException instead of yielding null.
      VlcPlayerSettingsTvView vlcSettings = ViewBindings.findChildViewById(rootView, id);
      if (vlcSettings == null) {
        break missingId;
      }

      id = R.id.vlc_surface_container;
      FrameLayout vlcSurfaceContainer = ViewBindings.findChildViewById(rootView, id);
      if (vlcSurfaceContainer == null) {
        break missingId;
      }

      id = R.id.vod_controls;
      VodPlayerControlsView vodControls = ViewBindings.findChildViewById(rootView, id);
      if (vodControls == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new FragmentVlcPlayerTvBinding((ConstraintLayout) rootView, vlcSettings,
          vlcSurfaceContainer, vodControls);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
