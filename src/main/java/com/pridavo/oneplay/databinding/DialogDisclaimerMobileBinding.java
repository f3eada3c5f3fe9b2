/*
 * Binds the dialog_disclaimer_mobile layout, a ScrollView with two buttons and two text views, to
 * typed fields. inflate builds the layout and hands its root to bind. bind finds each child by id
 * in order and only constructs the binding when all four are present.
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

public final class DialogDisclaimerMobileBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAgree;

  @NonNull
  public final Button btnExit;

  @NonNull
  public final TextView tvPrivacyLink;

  @NonNull
  public final TextView tvTermsLink;

  /**
   * Only bind calls this, after null-checking every view.
   */
  private DialogDisclaimerMobileBinding(@NonNull ScrollView rootView, @NonNull Button btnAgree,
      @NonNull Button btnExit, @NonNull TextView tvPrivacyLink, @NonNull TextView tvTermsLink) {
    this.rootView = rootView;
    this.btnAgree = btnAgree;
    this.btnExit = btnExit;
    this.tvPrivacyLink = tvPrivacyLink;
    this.tvTermsLink = tvTermsLink;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDisclaimerMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the root is left detached and gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDisclaimerMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false defers attaching to addView below, while a non-null parent still yields layout
    // parameters for the root.
    View root = inflater.inflate(R.layout.dialog_disclaimer_mobile, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDisclaimerMobileBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported in the exception.
    int id;
    missingId: {
      id = R.id.btn_agree;
      Button btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.btn_exit;
      Button btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      // The two link ids are camelCase here, unlike btn_agree and btn_exit and unlike the
      // tv_privacy_link and tv_terms_link ids used for dialog_disclaimer. The views in this layout
      // must therefore carry exactly these names.
      id = R.id.tvPrivacyLink;
      TextView tvPrivacyLink = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyLink == null) {
        break missingId;
      }

      id = R.id.tvTermsLink;
      TextView tvTermsLink = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsLink == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ScrollView.
      return new DialogDisclaimerMobileBinding((ScrollView) rootView, btnAgree, btnExit,
          tvPrivacyLink, tvTermsLink);
    }
    // Example: if tvTermsLink is the only view missing, id holds R.id.tvTermsLink when the block
    // is left, so the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
