/*
 * Wraps the tab_provider_credentials layout, a LinearLayout root with four EditText fields for a
 * provider's name, domain, username and password and an ImageButton next to them. inflate creates
 * the tree and forwards it to bind. bind resolves all five children by id, throws on the first one
 * it cannot find, and otherwise returns a binding in which every field is set.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class TabProviderCredentialsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnTogglePassword;

  @NonNull
  public final EditText etProviderDomain;

  @NonNull
  public final EditText etProviderName;

  @NonNull
  public final EditText etProviderPassword;

  @NonNull
  public final EditText etProviderUsername;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private TabProviderCredentialsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnTogglePassword, @NonNull EditText etProviderDomain,
      @NonNull EditText etProviderName, @NonNull EditText etProviderPassword,
      @NonNull EditText etProviderUsername) {
    this.rootView = rootView;
    this.btnTogglePassword = btnTogglePassword;
    this.etProviderDomain = etProviderDomain;
    this.etProviderName = etProviderName;
    this.etProviderPassword = etProviderPassword;
    this.etProviderUsername = etProviderUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabProviderCredentialsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabProviderCredentialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so bind gets the LinearLayout root and not parent. With
    // attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.tab_provider_credentials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabProviderCredentialsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups follow id-name order (button, domain, name, password, username), not the order on
      // screen, so this order decides which id a layout missing several views reports.
      id = R.id.btn_toggle_password;
      ImageButton btnTogglePassword = ViewBindings.findChildViewById(rootView, id);
      if (btnTogglePassword == null) {
        break missingId;
      }

      id = R.id.et_provider_domain;
      EditText etProviderDomain = ViewBindings.findChildViewById(rootView, id);
      if (etProviderDomain == null) {
        break missingId;
      }

      id = R.id.et_provider_name;
      EditText etProviderName = ViewBindings.findChildViewById(rootView, id);
      if (etProviderName == null) {
        break missingId;
      }

      id = R.id.et_provider_password;
      EditText etProviderPassword = ViewBindings.findChildViewById(rootView, id);
      if (etProviderPassword == null) {
        break missingId;
      }

      id = R.id.et_provider_username;
      EditText etProviderUsername = ViewBindings.findChildViewById(rootView, id);
      if (etProviderUsername == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, or ClassCastException is thrown once all five
      // lookups have succeeded.
      return new TabProviderCredentialsBinding((LinearLayout) rootView, btnTogglePassword,
          etProviderDomain, etProviderName, etProviderPassword, etProviderUsername);
    }
    // A layout without the password field gives "Missing required view with ID:
    // com.pridavo.oneplay:id/et_provider_password".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
