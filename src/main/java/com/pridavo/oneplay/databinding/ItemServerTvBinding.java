/*
 * Binds a provider list item: a ConstraintLayout root holding name, address, initial and status
 * TextViews, plus edit and delete buttons and a LinearLayout action group. bind checks all seven
 * ids in the order listed, stops at the first absent one, and only then calls the private
 * constructor. A caller therefore gets either a binding with every field filled or an exception
 * naming one id. The fields are final and point into the same tree returned by getRoot, so changes
 * made through them show on that item.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemServerTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDeleteProvider;

  @NonNull
  public final Button btnEditProvider;

  @NonNull
  public final LinearLayout serverActions;

  @NonNull
  public final TextView serverAddress;

  @NonNull
  public final TextView serverInitial;

  @NonNull
  public final TextView serverName;

  @NonNull
  public final TextView serverStatus;

  /**
   * Takes the root and each child already resolved and performs no checks, which is why only bind
   * calls it.
   */
  private ItemServerTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnDeleteProvider, @NonNull Button btnEditProvider,
      @NonNull LinearLayout serverActions, @NonNull TextView serverAddress,
      @NonNull TextView serverInitial, @NonNull TextView serverName, @NonNull TextView serverStatus) {
    this.rootView = rootView;
    this.btnDeleteProvider = btnDeleteProvider;
    this.btnEditProvider = btnEditProvider;
    this.serverActions = serverActions;
    this.serverAddress = serverAddress;
    this.serverInitial = serverInitial;
    this.serverName = serverName;
    this.serverStatus = serverStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemServerTvBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument overload passes no parent and never attaches, leaving the caller to add
    // getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServerTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes layout params because attachToRoot is false; passing
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_server_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServerTvBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's id for the error.
    int id;
    missingId: {
      // With seven lookups, a layout lacking both the edit and status views reports
      // btn_edit_provider, the earlier of the two.
      id = R.id.btn_delete_provider;
      Button btnDeleteProvider = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteProvider == null) {
        break missingId;
      }

      id = R.id.btn_edit_provider;
      Button btnEditProvider = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProvider == null) {
        break missingId;
      }

      id = R.id.server_actions;
      LinearLayout serverActions = ViewBindings.findChildViewById(rootView, id);
      if (serverActions == null) {
        break missingId;
      }

      id = R.id.server_address;
      TextView serverAddress = ViewBindings.findChildViewById(rootView, id);
      if (serverAddress == null) {
        break missingId;
      }

      id = R.id.server_initial;
      TextView serverInitial = ViewBindings.findChildViewById(rootView, id);
      if (serverInitial == null) {
        break missingId;
      }

      id = R.id.server_name;
      TextView serverName = ViewBindings.findChildViewById(rootView, id);
      if (serverName == null) {
        break missingId;
      }

      id = R.id.server_status;
      TextView serverStatus = ViewBindings.findChildViewById(rootView, id);
      if (serverStatus == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout; a root of another class throws
      // ClassCastException even after every child was found.
      return new ItemServerTvBinding((ConstraintLayout) rootView, btnDeleteProvider,
          btnEditProvider, serverActions, serverAddress, serverInitial, serverName, serverStatus);
    }
    // The id's name is resolved only on failure, so the successful path never touches Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
