/*
 * Gives typed access to the six required child views of the fragment_activation_code_auth_mobile
 * layout, whose top view is a ScrollView. inflate builds the tree and hands it to bind, which
 * finds each view by ID, throws NullPointerException naming the first one missing, and otherwise
 * passes them all to the private constructor.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.pridavo.oneplay.R;

public final class FragmentActivationCodeAuthMobileBinding implements ViewBinding {
  /**
   * Top view of the layout, returned by getRoot and set by casting the view bind receives.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final TextView domainLabel;

  @NonNull
  public final TextInputEditText etActivationCode;

  @NonNull
  public final TextInputEditText etDomain;

  @NonNull
  public final TextInputEditText etProviderName;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private; reached only from bind once all six lookups have returned non-null views.
   */
  private FragmentActivationCodeAuthMobileBinding(@NonNull ScrollView rootView,
      @NonNull Button btnContinue, @NonNull TextView domainLabel,
      @NonNull TextInputEditText etActivationCode, @NonNull TextInputEditText etDomain,
      @NonNull TextInputEditText etProviderName, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.domainLabel = domainLabel;
    this.etActivationCode = etActivationCode;
    this.etDomain = etDomain;
    this.etProviderName = etProviderName;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentActivationCodeAuthMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root gets no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActivationCodeAuthMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater uses parent only for layout params and returns the layout's
    // own root; a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_activation_code_auth_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentActivationCodeAuthMobileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in a fixed order with id updated before each, so the first missing view decides
    // which ID the exception reports.
    missingId: {
      id = R.id.btn_continue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.domain_label;
      TextView domainLabel = ViewBindings.findChildViewById(rootView, id);
      if (domainLabel == null) {
        break missingId;
      }

      id = R.id.et_activation_code;
      TextInputEditText etActivationCode = ViewBindings.findChildViewById(rootView, id);
      if (etActivationCode == null) {
        break missingId;
      }

      id = R.id.et_domain;
      TextInputEditText etDomain = ViewBindings.findChildViewById(rootView, id);
      if (etDomain == null) {
        break missingId;
      }

      id = R.id.et_provider_name;
      TextInputEditText etProviderName = ViewBindings.findChildViewById(rootView, id);
      if (etProviderName == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast needs the given root to be a ScrollView; any other root type throws
      // ClassCastException here.
      return new FragmentActivationCodeAuthMobileBinding((ScrollView) rootView, btnContinue,
          domainLabel, etActivationCode, etDomain, etProviderName, progressBar);
    }
    // Example: if the tree lacks et_domain, the lookups for btn_continue, domain_label and
    // et_activation_code succeed, then the block breaks with id equal to R.id.et_domain and the
    // message names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
