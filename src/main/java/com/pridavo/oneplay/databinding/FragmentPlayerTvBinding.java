/*
 * Wraps the fragment_player_tv layout, which holds a PlayerView and two views defined in this app,
 * a PlayerSettingsTvView and a VodPlayerControlsView. inflate creates the tree from the layout
 * resource and delegates to bind, which requires all three views and a ConstraintLayout root
 * before it returns a binding.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.pridavo.oneplay.R;
import com.pridavo.oneplay.fragments.player.settings.PlayerSettingsTvView;
import com.pridavo.oneplay.views.player.VodPlayerControlsView;

public final class FragmentPlayerTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PlayerView pvPlayer;

  /**
   * bind only locates and casts this view; the layout must declare this exact class or a subclass
   * under the settings ID.
   */
  @NonNull
  public final PlayerSettingsTvView settings;

  @NonNull
  public final VodPlayerControlsView vodControls;

  /**
   * Private, so instances come only from bind after all three lookups succeed.
   */
  private FragmentPlayerTvBinding(@NonNull ConstraintLayout rootView, @NonNull PlayerView pvPlayer,
      @NonNull PlayerSettingsTvView settings, @NonNull VodPlayerControlsView vodControls) {
    this.rootView = rootView;
    this.pvPlayer = pvPlayer;
    this.settings = settings;
    this.vodControls = vodControls;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayerTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayerTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_player_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayerTvBinding bind(@NonNull View rootView) {
    // Each lookup leaves its ID in "id" and breaks out when the view is missing.
    int id;
    // The lookup order pv_player, settings, vod_controls decides which ID is reported: with both
    // settings and vod_controls absent, only settings is named.
    missingId: {
      id = R.id.pv_player;
      PlayerView pvPlayer = ViewBindings.findChildViewById(rootView, id);
      if (pvPlayer == null) {
        break missingId;
      }

      id = R.id.settings;
      PlayerSettingsTvView settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.vod_controls;
      VodPlayerControlsView vodControls = ViewBindings.findChildViewById(rootView, id);
      if (vodControls == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentPlayerTvBinding((ConstraintLayout) rootView, pvPlayer, settings,
          vodControls);
    }
    // Reached only via a break; builds the package:id/entry name of the missing view for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
