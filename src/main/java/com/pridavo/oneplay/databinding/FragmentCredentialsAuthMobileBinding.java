/*
 * Holds typed references to the views of the fragment_credentials_auth_mobile layout under a
 * ScrollView root, covering the text fields, the continue button and the progress bar. Three
 * fields are nullable: the remember-password checkbox and the two input containers, which bind
 * stores as whatever the lookup returned. Callers go through inflate or bind. bind throws, naming
 * the first missing required id, and otherwise returns a populated instance. Code that reads the
 * nullable fields must check them before use, while every required field is non-null once bind
 * returns.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pridavo.oneplay.R;

public final class FragmentCredentialsAuthMobileBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnContinue;

  /**
   * Null when the bound layout has no view with this id. It is set once in the constructor and
   * never re-checked.
   */
  @Nullable
  public final CheckBox credentialsRememberPassword;

  @Nullable
  public final TextInputLayout domainInputContainer;

  @NonNull
  public final TextView domainLabel;

  @NonNull
  public final TextInputEditText etDomain;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etProviderName;

  @NonNull
  public final TextInputEditText etUsername;

  @NonNull
  public final ProgressBar progressBar;

  @Nullable
  public final TextInputLayout providerNameInputContainer;

  /**
   * Accepts null only for the three nullable views. bind never passes null for any of the others.
   */
  private FragmentCredentialsAuthMobileBinding(@NonNull ScrollView rootView,
      @NonNull Button btnContinue, @Nullable CheckBox credentialsRememberPassword,
      @Nullable TextInputLayout domainInputContainer, @NonNull TextView domainLabel,
      @NonNull TextInputEditText etDomain, @NonNull TextInputEditText etPassword,
      @NonNull TextInputEditText etProviderName, @NonNull TextInputEditText etUsername,
      @NonNull ProgressBar progressBar, @Nullable TextInputLayout providerNameInputContainer) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.credentialsRememberPassword = credentialsRememberPassword;
    this.domainInputContainer = domainInputContainer;
    this.domainLabel = domainLabel;
    this.etDomain = etDomain;
    this.etPassword = etPassword;
    this.etProviderName = etProviderName;
    this.etUsername = etUsername;
    this.progressBar = progressBar;
    this.providerNameInputContainer = providerNameInputContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCredentialsAuthMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCredentialsAuthMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params. Attaching is done below and only when attachToParent
    // is set, after which bind runs on the same root.
    View root = inflater.inflate(R.layout.fragment_credentials_auth_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCredentialsAuthMobileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Required lookups record their id before searching and break out on null, leaving id as the
    // failed id for the message below.
    missingId: {
      id = R.id.btn_continue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      // Optional views: not present in every layout variant
      CheckBox credentialsRememberPassword = ViewBindings.findChildViewById(rootView,
          R.id.credentials_remember_password);

      // Like the checkbox lookup, this one does not assign id and never breaks, so a missing
      // container neither stops binding nor changes which id an error would report.
      TextInputLayout domainInputContainer = ViewBindings.findChildViewById(rootView,
          R.id.domain_input_container);

      id = R.id.domain_label;
      TextView domainLabel = ViewBindings.findChildViewById(rootView, id);
      if (domainLabel == null) {
        break missingId;
      }

      id = R.id.et_domain;
      TextInputEditText etDomain = ViewBindings.findChildViewById(rootView, id);
      if (etDomain == null) {
        break missingId;
      }

      id = R.id.et_password;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_provider_name;
      TextInputEditText etProviderName = ViewBindings.findChildViewById(rootView, id);
      if (etProviderName == null) {
        break missingId;
      }

      id = R.id.et_username;
      TextInputEditText etUsername = ViewBindings.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Comes after progress_bar, but a null result is accepted, so the constructor runs whether
      // or not this container exists.
      TextInputLayout providerNameInputContainer = ViewBindings.findChildViewById(rootView,
          R.id.provider_name_input_container);

      return new FragmentCredentialsAuthMobileBinding((ScrollView) rootView, btnContinue,
          credentialsRememberPassword, domainInputContainer, domainLabel, etDomain, etPassword,
          etProviderName, etUsername, progressBar, providerNameInputContainer);
    }
    // Only required ids can reach this point. A layout missing just the optional views still
    // binds, and in that case the fields hold null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
