/*
 * Binds the view_provider_activation_tv layout to typed fields: a ScrollView holding code, domain
 * and name inputs each with its own LinearLayout container, plus back and continue buttons and an
 * error text. inflate creates the tree and calls bind, which resolves the nine ids in the order
 * written and either builds the binding or throws naming the first absent id. The fields are
 * final, so a binding always points at the views of the tree it was made from.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ViewProviderActivationTvBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button activationBack;

  /**
   * Each EditText is held apart from its LinearLayout container, so the input and the layout
   * around it are reached through different fields.
   */
  @NonNull
  public final EditText activationCode;

  @NonNull
  public final LinearLayout activationCodeContainer;

  @NonNull
  public final Button activationContinue;

  @NonNull
  public final EditText activationDomain;

  @NonNull
  public final LinearLayout activationDomainContainer;

  @NonNull
  public final TextView activationError;

  @NonNull
  public final EditText activationName;

  @NonNull
  public final LinearLayout activationNameContainer;

  private ViewProviderActivationTvBinding(@NonNull ScrollView rootView,
      @NonNull Button activationBack, @NonNull EditText activationCode,
      @NonNull LinearLayout activationCodeContainer, @NonNull Button activationContinue,
      @NonNull EditText activationDomain, @NonNull LinearLayout activationDomainContainer,
      @NonNull TextView activationError, @NonNull EditText activationName,
      @NonNull LinearLayout activationNameContainer) {
    this.rootView = rootView;
    this.activationBack = activationBack;
    this.activationCode = activationCode;
    this.activationCodeContainer = activationCodeContainer;
    this.activationContinue = activationContinue;
    this.activationDomain = activationDomain;
    this.activationDomainContainer = activationDomainContainer;
    this.activationError = activationError;
    this.activationName = activationName;
    this.activationNameContainer = activationNameContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Leaves the tree detached; without a parent the root receives no layout params from a
   * container, so the caller adds getRoot() wherever it belongs.
   */
  @NonNull
  public static ViewProviderActivationTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProviderActivationTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed on to the inflater; the root is added with addView instead,
    // which requires parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.view_provider_activation_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws, a root already added to parent stays there.
    return bind(root);
  }

  /**
   * Nine lookups, one per public field; a view with a matching id but another type, such as a
   * plain TextView where activation_code expects an EditText, throws ClassCastException rather
   * than being reported as missing.
   */
  @NonNull
  public static ViewProviderActivationTvBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a failed lookup can be reported by name.
    int id;
    missingId: {
      id = R.id.activation_back;
      Button activationBack = ViewBindings.findChildViewById(rootView, id);
      if (activationBack == null) {
        break missingId;
      }

      id = R.id.activation_code;
      EditText activationCode = ViewBindings.findChildViewById(rootView, id);
      if (activationCode == null) {
        break missingId;
      }

      id = R.id.activation_code_container;
      LinearLayout activationCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (activationCodeContainer == null) {
        break missingId;
      }

      id = R.id.activation_continue;
      Button activationContinue = ViewBindings.findChildViewById(rootView, id);
      if (activationContinue == null) {
        break missingId;
      }

      id = R.id.activation_domain;
      EditText activationDomain = ViewBindings.findChildViewById(rootView, id);
      if (activationDomain == null) {
        break missingId;
      }

      id = R.id.activation_domain_container;
      LinearLayout activationDomainContainer = ViewBindings.findChildViewById(rootView, id);
      if (activationDomainContainer == null) {
        break missingId;
      }

      id = R.id.activation_error;
      TextView activationError = ViewBindings.findChildViewById(rootView, id);
      if (activationError == null) {
        break missingId;
      }

      id = R.id.activation_name;
      EditText activationName = ViewBindings.findChildViewById(rootView, id);
      if (activationName == null) {
        break missingId;
      }

      id = R.id.activation_name_container;
      LinearLayout activationNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (activationNameContainer == null) {
        break missingId;
      }

      // The root is cast to ScrollView only here, after all nine views were found, so a root of
      // another type that has every id present throws ClassCastException.
      return new ViewProviderActivationTvBinding((ScrollView) rootView, activationBack,
          activationCode, activationCodeContainer, activationContinue, activationDomain,
          activationDomainContainer, activationError, activationName, activationNameContainer);
    }
    // id still holds the lookup that failed, for example activation_domain when it and
    // activation_error are both absent, since activation_domain is searched first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
