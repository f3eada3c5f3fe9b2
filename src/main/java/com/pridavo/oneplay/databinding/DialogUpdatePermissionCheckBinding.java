/*
 * Gives typed access to the views of the dialog_update_permission_check layout, whose top view is
 * a CardView. inflate builds the view tree and passes it to bind, and bind can also be called on
 * an existing tree. bind requires eleven child views and throws if any is missing, but two
 * LinearLayout containers are looked up without a check and may be null in the returned instance.
 * Instances hold only final view references and do not change after construction.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class DialogUpdatePermissionCheckBinding implements ViewBinding {
  /**
   * Top view of the layout, returned by getRoot; bind fills it by casting the given view to
   * CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnCancelUpdate;

  @NonNull
  public final Button btnContinueUpdate;

  @NonNull
  public final Button btnGrantPermissions;

  /**
   * These CardViews are found by ID beneath the root, so they are views distinct from rootView
   * even though the root is a CardView as well.
   */
  @NonNull
  public final CardView cvPermissionStatus;

  @NonNull
  public final CardView cvVersionInfo;

  @NonNull
  public final ImageView ivPermissionIcon;

  /**
   * May be null: bind stores whatever the lookup returns, so code that uses this field or
   * llTopButtons must check for null first.
   */
  @Nullable
  public final LinearLayout llButtons;

  @Nullable
  public final LinearLayout llTopButtons;

  @NonNull
  public final TextView tvCurrentVersion;

  @NonNull
  public final TextView tvNewVersion;

  @NonNull
  public final TextView tvPermissionDescription;

  @NonNull
  public final TextView tvPermissionStatus;

  @NonNull
  public final TextView tvPermissionTitle;

  /**
   * Private; only bind calls it, after every argument except the two LinearLayouts has been
   * checked for null.
   */
  private DialogUpdatePermissionCheckBinding(@NonNull CardView rootView,
      @NonNull Button btnCancelUpdate, @NonNull Button btnContinueUpdate,
      @NonNull Button btnGrantPermissions, @NonNull CardView cvPermissionStatus,
      @NonNull CardView cvVersionInfo, @NonNull ImageView ivPermissionIcon,
      @Nullable LinearLayout llButtons, @Nullable LinearLayout llTopButtons,
      @NonNull TextView tvCurrentVersion, @NonNull TextView tvNewVersion,
      @NonNull TextView tvPermissionDescription, @NonNull TextView tvPermissionStatus,
      @NonNull TextView tvPermissionTitle) {
    this.rootView = rootView;
    this.btnCancelUpdate = btnCancelUpdate;
    this.btnContinueUpdate = btnContinueUpdate;
    this.btnGrantPermissions = btnGrantPermissions;
    this.cvPermissionStatus = cvPermissionStatus;
    this.cvVersionInfo = cvVersionInfo;
    this.ivPermissionIcon = ivPermissionIcon;
    this.llButtons = llButtons;
    this.llTopButtons = llTopButtons;
    this.tvCurrentVersion = tvCurrentVersion;
    this.tvNewVersion = tvNewVersion;
    this.tvPermissionDescription = tvPermissionDescription;
    this.tvPermissionStatus = tvPermissionStatus;
    this.tvPermissionTitle = tvPermissionTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdatePermissionCheckBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdatePermissionCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's own CardView root; when attachToParent is
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_update_permission_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdatePermissionCheckBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each required lookup, so break carries the missing view's ID out of the
    // block to the error message.
    missingId: {
      id = R.id.btn_cancel_update;
      Button btnCancelUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelUpdate == null) {
        break missingId;
      }

      id = R.id.btn_continue_update;
      Button btnContinueUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnContinueUpdate == null) {
        break missingId;
      }

      id = R.id.btn_grant_permissions;
      Button btnGrantPermissions = ViewBindings.findChildViewById(rootView, id);
      if (btnGrantPermissions == null) {
        break missingId;
      }

      id = R.id.cv_permission_status;
      CardView cvPermissionStatus = ViewBindings.findChildViewById(rootView, id);
      if (cvPermissionStatus == null) {
        break missingId;
      }

      id = R.id.cv_version_info;
      CardView cvVersionInfo = ViewBindings.findChildViewById(rootView, id);
      if (cvVersionInfo == null) {
        break missingId;
      }

      id = R.id.iv_permission_icon;
      ImageView ivPermissionIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPermissionIcon == null) {
        break missingId;
      }

      // Optional views: not present in every layout variant
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, R.id.ll_buttons);

      // Neither optional lookup assigns id, so if a later required view is missing, the error
      // still names that view and not one of the containers.
      LinearLayout llTopButtons = ViewBindings.findChildViewById(rootView, R.id.ll_top_buttons);

      id = R.id.tv_current_version;
      TextView tvCurrentVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentVersion == null) {
        break missingId;
      }

      id = R.id.tv_new_version;
      TextView tvNewVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvNewVersion == null) {
        break missingId;
      }

      id = R.id.tv_permission_description;
      TextView tvPermissionDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionDescription == null) {
        break missingId;
      }

      id = R.id.tv_permission_status;
      TextView tvPermissionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionStatus == null) {
        break missingId;
      }

      id = R.id.tv_permission_title;
      TextView tvPermissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionTitle == null) {
        break missingId;
      }

      // Reached only when all eleven required views were found; llButtons and llTopButtons pass
      // through as found, null included, and the cast throws ClassCastException if the root is not
      // a CardView.
      return new DialogUpdatePermissionCheckBinding((CardView) rootView, btnCancelUpdate,
          btnContinueUpdate, btnGrantPermissions, cvPermissionStatus, cvVersionInfo,
          ivPermissionIcon, llButtons, llTopButtons, tvCurrentVersion, tvNewVersion,
          tvPermissionDescription, tvPermissionStatus, tvPermissionTitle);
    }
    // Example: with every view present except tv_permission_status, id holds
    // R.id.tv_permission_status and the exception message ends with that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
