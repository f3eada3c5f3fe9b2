/*
 * Binds an update-information screen to typed fields: cancel and update buttons, and TextViews for
 * the title, version info, release-notes header and release notes. inflate inflates the layout
 * detached, attaches it when asked, and passes it to bind. bind finds the six children by id in a
 * fixed order and throws a NullPointerException naming the first missing one. getRoot returns the
 * ScrollView root.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class FragmentUpdateInfoMobileBinding implements ViewBinding {
  /**
   * The layout's root, cast to ScrollView in bind only once all six children are found.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final TextView tvReleaseNotes;

  @NonNull
  public final TextView tvReleaseNotesHeader;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVersionInfo;

  /**
   * Private, so every instance has passed bind's null checks.
   */
  private FragmentUpdateInfoMobileBinding(@NonNull ScrollView rootView, @NonNull Button btnCancel,
      @NonNull Button btnUpdate, @NonNull TextView tvReleaseNotes,
      @NonNull TextView tvReleaseNotesHeader, @NonNull TextView tvTitle,
      @NonNull TextView tvVersionInfo) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnUpdate = btnUpdate;
    this.tvReleaseNotes = tvReleaseNotes;
    this.tvReleaseNotesHeader = tvReleaseNotesHeader;
    this.tvTitle = tvTitle;
    this.tvVersionInfo = tvVersionInfo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpdateInfoMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateInfoMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False makes the inflater return the inflated ScrollView itself; parent, if non-null, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.fragment_update_info_mobile, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and then parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpdateInfoMobileBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    // The first missing id in lookup order is the one reported. With both btn_update and
    // tv_version_info missing, the message names btn_update.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_update;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.tv_release_notes;
      TextView tvReleaseNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvReleaseNotes == null) {
        break missingId;
      }

      id = R.id.tv_release_notes_header;
      TextView tvReleaseNotesHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvReleaseNotesHeader == null) {
        break missingId;
      }

      // The same R.id.tv_title constant is used by the download-progress binding. Ids are shared
      // across layouts, and each lookup only searches under this binding's own root.
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_version_info;
      TextView tvVersionInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionInfo == null) {
        break missingId;
      }

      // Reached only after all six lookups are non-null. A root that is not a ScrollView throws
      // ClassCastException at this cast.
      return new FragmentUpdateInfoMobileBinding((ScrollView) rootView, btnCancel, btnUpdate,
          tvReleaseNotes, tvReleaseNotesHeader, tvTitle, tvVersionInfo);
    }
    // getResourceName gives the "package:id/entry" form, so a missing release-notes header is
    // reported ending in id/tv_release_notes_header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
