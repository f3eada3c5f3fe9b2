/*
 * Wraps the tab_provider_activation layout, a LinearLayout root with two EditText fields, one for
 * an activation code and one for a provider domain. inflate builds the tree and calls bind. bind
 * finds both fields by id and returns a binding only when both exist, otherwise it throws naming
 * the missing id.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class TabProviderActivationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etActivationCode;

  @NonNull
  public final EditText etProviderDomainActivation;

  private TabProviderActivationBinding(@NonNull LinearLayout rootView,
      @NonNull EditText etActivationCode, @NonNull EditText etProviderDomainActivation) {
    this.rootView = rootView;
    this.etActivationCode = etActivationCode;
    this.etProviderDomainActivation = etProviderDomainActivation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabProviderActivationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabProviderActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the layout's LinearLayout root rather than parent; attaching is
    // done by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.tab_provider_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabProviderActivationBinding bind(@NonNull View rootView) {
    int id;
    // The activation code is looked up first, so when both fields are missing only
    // et_activation_code appears in the message.
    missingId: {
      id = R.id.et_activation_code;
      EditText etActivationCode = ViewBindings.findChildViewById(rootView, id);
      if (etActivationCode == null) {
        break missingId;
      }

      id = R.id.et_provider_domain_activation;
      EditText etProviderDomainActivation = ViewBindings.findChildViewById(rootView, id);
      if (etProviderDomainActivation == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new TabProviderActivationBinding((LinearLayout) rootView, etActivationCode,
          etProviderDomainActivation);
    }
    // For example, "Missing required view with ID:
    // com.pridavo.oneplay:id/et_provider_domain_activation" when the domain field is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
