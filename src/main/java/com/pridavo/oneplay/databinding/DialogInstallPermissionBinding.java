/*
 * Binds the grant-permission and cancel-install buttons of R.layout.dialog_install_permission
 * under a LinearLayout root. bind checks btn_grant_permission first and btn_cancel_install second.
 * It builds the binding only when both are present; otherwise it throws NullPointerException
 * naming the first id it could not find.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class DialogInstallPermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnGrantPermission;

  @NonNull
  public final Button btnCancelInstall;

  private DialogInstallPermissionBinding(@NonNull LinearLayout rootView, @NonNull Button btnGrantPermission, @NonNull Button btnCancelInstall) {
    this.rootView = rootView;
    this.btnGrantPermission = btnGrantPermission;
    this.btnCancelInstall = btnCancelInstall;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInstallPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInstallPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_install_permission, parent, false);
    // Adding the view here rather than through the inflater keeps root pointing at the inflated
    // layout; a null parent with attachToParent true throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInstallPermissionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_grant_permission;
      // A view with this id that is not a Button throws ClassCastException here rather than
      // reporting a missing id.
      Button btnGrantPermission = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantPermission == null) {
        break missingId;
      }

      id = R.id.btn_cancel_install;
      Button btnCancelInstall = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelInstall == null) {
        break missingId;
      }

      // The root passed to bind must be a LinearLayout, or this cast fails after both buttons were
      // found.
      return new DialogInstallPermissionBinding((LinearLayout) rootView, btnGrantPermission, btnCancelInstall);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
