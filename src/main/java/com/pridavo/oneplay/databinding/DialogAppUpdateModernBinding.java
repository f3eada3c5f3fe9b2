/*
 * Holds typed references to the views of the app update dialog layout, whose root is a CardView.
 * Callers get an instance from either inflate overload, which inflate the layout and pass its root
 * to bind, or from bind directly. bind looks up thirteen child views by id, in a fixed order. It
 * returns a fully populated binding, or throws naming the first id that was not found. The fields
 * are final and are set once in the private constructor.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class DialogAppUpdateModernBinding implements ViewBinding {
  /**
   * The root is exposed through getRoot. bind obtains it by casting the incoming view to CardView,
   * so a layout with a different root type fails there.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnManageServers;

  @NonNull
  public final Button btnUpdateLater;

  @NonNull
  public final Button btnUpdateNow;

  @NonNull
  public final CardView cvVersionInfo;

  @NonNull
  public final ImageView ivUpdateIcon;

  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final ProgressBar pbUpdateProgress;

  @NonNull
  public final ScrollView svReleaseNotes;

  @NonNull
  public final TextView tvCurrentVersion;

  @NonNull
  public final TextView tvLatestVersion;

  @NonNull
  public final TextView tvReleaseNotes;

  @NonNull
  public final TextView tvUpdateDescription;

  @NonNull
  public final TextView tvUpdateTitle;

  /**
   * Reachable only from bind, which passes views it has already found, so each field is non-null.
   */
  private DialogAppUpdateModernBinding(@NonNull CardView rootView, @NonNull Button btnManageServers,
      @NonNull Button btnUpdateLater, @NonNull Button btnUpdateNow, @NonNull CardView cvVersionInfo,
      @NonNull ImageView ivUpdateIcon, @NonNull LinearLayout llButtons,
      @NonNull ProgressBar pbUpdateProgress, @NonNull ScrollView svReleaseNotes,
      @NonNull TextView tvCurrentVersion, @NonNull TextView tvLatestVersion,
      @NonNull TextView tvReleaseNotes, @NonNull TextView tvUpdateDescription,
      @NonNull TextView tvUpdateTitle) {
    this.rootView = rootView;
    this.btnManageServers = btnManageServers;
    this.btnUpdateLater = btnUpdateLater;
    this.btnUpdateNow = btnUpdateNow;
    this.cvVersionInfo = cvVersionInfo;
    this.ivUpdateIcon = ivUpdateIcon;
    this.llButtons = llButtons;
    this.pbUpdateProgress = pbUpdateProgress;
    this.svReleaseNotes = svReleaseNotes;
    this.tvCurrentVersion = tvCurrentVersion;
    this.tvLatestVersion = tvLatestVersion;
    this.tvReleaseNotes = tvReleaseNotes;
    this.tvUpdateDescription = tvUpdateDescription;
    this.tvUpdateTitle = tvUpdateTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppUpdateModernBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment. The resulting root has no container layout
    // params until the caller places it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppUpdateModernBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachment set to false returns the new root itself, which bind needs.
    // Supplying parent still gives the root layout params that match that container.
    View root = inflater.inflate(R.layout.dialog_app_update_modern, parent, false);
    // A true attachToParent requires a non-null parent, because the root is added to it with
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view makes bind throw, so inflate throws as well instead of returning an
    // incomplete binding.
    return bind(root);
  }

  @NonNull
  public static DialogAppUpdateModernBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the exception.
    int id;
    // Each null lookup leaves this labeled block early, bypassing the constructor call. Because
    // the checks follow this order, the reported id is the first one missing, even when several
    // are.
    missingId: {
      id = R.id.btn_manage_servers;
      Button btnManageServers = ViewBindings.findChildViewById(rootView, id);
      if (btnManageServers == null) {
        break missingId;
      }

      id = R.id.btn_update_later;
      Button btnUpdateLater = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateLater == null) {
        break missingId;
      }

      id = R.id.btn_update_now;
      Button btnUpdateNow = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateNow == null) {
        break missingId;
      }

      id = R.id.cv_version_info;
      CardView cvVersionInfo = ViewBindings.findChildViewById(rootView, id);
      if (cvVersionInfo == null) {
        break missingId;
      }

      id = R.id.iv_update_icon;
      ImageView ivUpdateIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivUpdateIcon == null) {
        break missingId;
      }

      id = R.id.ll_buttons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      id = R.id.pb_update_progress;
      ProgressBar pbUpdateProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbUpdateProgress == null) {
        break missingId;
      }

      id = R.id.sv_release_notes;
      ScrollView svReleaseNotes = ViewBindings.findChildViewById(rootView, id);
      if (svReleaseNotes == null) {
        break missingId;
      }

      id = R.id.tv_current_version;
      TextView tvCurrentVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentVersion == null) {
        break missingId;
      }

      id = R.id.tv_latest_version;
      TextView tvLatestVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvLatestVersion == null) {
        break missingId;
      }

      id = R.id.tv_release_notes;
      TextView tvReleaseNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvReleaseNotes == null) {
        break missingId;
      }

      id = R.id.tv_update_description;
      TextView tvUpdateDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateDescription == null) {
        break missingId;
      }

      id = R.id.tv_update_title;
      TextView tvUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateTitle == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups returned a view.
      return new DialogAppUpdateModernBinding((CardView) rootView, btnManageServers, btnUpdateLater,
          btnUpdateNow, cvVersionInfo, ivUpdateIcon, llButtons, pbUpdateProgress, svReleaseNotes,
          tvCurrentVersion, tvLatestVersion, tvReleaseNotes, tvUpdateDescription, tvUpdateTitle);
    }
    // id keeps the value of the lookup that failed, and getResourceName turns it into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception type is NullPointerException, and the message carries the resource name of the
    // missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
