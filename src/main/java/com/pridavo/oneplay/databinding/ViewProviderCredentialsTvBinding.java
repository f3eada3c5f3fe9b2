/*
 * Binds the view_provider_credentials_tv layout to typed fields: a ScrollView root holding domain,
 * name, username and password inputs, each with its own LinearLayout container, two check boxes,
 * back and continue buttons and an error text. inflate builds the tree and calls bind, which
 * resolves the thirteen ids in the fixed order written. bind then either passes every view to the
 * private constructor or throws naming the first one not found. Since all fields are final, a
 * binding is tied to a single tree; inflating again gives new views and a new binding.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

/**
 * Instances exist only after bind has found every view, so callers never see a binding with a null
 * field.
 */
public final class ViewProviderCredentialsTvBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button credentialsBack;

  @NonNull
  public final Button credentialsContinue;

  @NonNull
  public final EditText credentialsDomain;

  @NonNull
  public final LinearLayout credentialsDomainContainer;

  @NonNull
  public final TextView credentialsError;

  @NonNull
  public final EditText credentialsName;

  @NonNull
  public final LinearLayout credentialsNameContainer;

  /**
   * Held apart from credentialsShowPassword and credentialsRememberPassword; this binding only
   * finds these views and links no behaviour between them, so any effect of the check boxes on
   * this field has to be set up by the caller.
   */
  @NonNull
  public final EditText credentialsPassword;

  @NonNull
  public final LinearLayout credentialsPasswordContainer;

  @NonNull
  public final CheckBox credentialsRememberPassword;

  @NonNull
  public final CheckBox credentialsShowPassword;

  @NonNull
  public final EditText credentialsUsername;

  @NonNull
  public final LinearLayout credentialsUsernameContainer;

  private ViewProviderCredentialsTvBinding(@NonNull ScrollView rootView,
      @NonNull Button credentialsBack, @NonNull Button credentialsContinue,
      @NonNull EditText credentialsDomain, @NonNull LinearLayout credentialsDomainContainer,
      @NonNull TextView credentialsError, @NonNull EditText credentialsName,
      @NonNull LinearLayout credentialsNameContainer, @NonNull EditText credentialsPassword,
      @NonNull LinearLayout credentialsPasswordContainer,
      @NonNull CheckBox credentialsRememberPassword, @NonNull CheckBox credentialsShowPassword,
      @NonNull EditText credentialsUsername, @NonNull LinearLayout credentialsUsernameContainer) {
    this.rootView = rootView;
    this.credentialsBack = credentialsBack;
    this.credentialsContinue = credentialsContinue;
    this.credentialsDomain = credentialsDomain;
    this.credentialsDomainContainer = credentialsDomainContainer;
    this.credentialsError = credentialsError;
    this.credentialsName = credentialsName;
    this.credentialsNameContainer = credentialsNameContainer;
    this.credentialsPassword = credentialsPassword;
    this.credentialsPasswordContainer = credentialsPasswordContainer;
    this.credentialsRememberPassword = credentialsRememberPassword;
    this.credentialsShowPassword = credentialsShowPassword;
    this.credentialsUsername = credentialsUsername;
    this.credentialsUsernameContainer = credentialsUsernameContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root is left detached
   * and without parent layout params.
   */
  @NonNull
  public static ViewProviderCredentialsTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProviderCredentialsTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so inflate returns the layout's own root rather than parent; parent
    // is still given so the root takes layout params matching it.
    View root = inflater.inflate(R.layout.view_provider_credentials_tv, parent, false);
    // addView on parent needs a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks each id up beneath rootView in alphabetical order of id name, and that order also fixes
   * which id is reported when several are absent.
   */
  @NonNull
  public static ViewProviderCredentialsTvBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a failed lookup can be reported by name.
    int id;
    missingId: {
      id = R.id.credentials_back;
      Button credentialsBack = ViewBindings.findChildViewById(rootView, id);
      if (credentialsBack == null) {
        break missingId;
      }

      id = R.id.credentials_continue;
      Button credentialsContinue = ViewBindings.findChildViewById(rootView, id);
      if (credentialsContinue == null) {
        break missingId;
      }

      id = R.id.credentials_domain;
      EditText credentialsDomain = ViewBindings.findChildViewById(rootView, id);
      if (credentialsDomain == null) {
        break missingId;
      }

      id = R.id.credentials_domain_container;
      LinearLayout credentialsDomainContainer = ViewBindings.findChildViewById(rootView, id);
      if (credentialsDomainContainer == null) {
        break missingId;
      }

      id = R.id.credentials_error;
      TextView credentialsError = ViewBindings.findChildViewById(rootView, id);
      if (credentialsError == null) {
        break missingId;
      }

      id = R.id.credentials_name;
      EditText credentialsName = ViewBindings.findChildViewById(rootView, id);
      if (credentialsName == null) {
        break missingId;
      }

      id = R.id.credentials_name_container;
      LinearLayout credentialsNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (credentialsNameContainer == null) {
        break missingId;
      }

      id = R.id.credentials_password;
      EditText credentialsPassword = ViewBindings.findChildViewById(rootView, id);
      if (credentialsPassword == null) {
        break missingId;
      }

      id = R.id.credentials_password_container;
      LinearLayout credentialsPasswordContainer = ViewBindings.findChildViewById(rootView, id);
      if (credentialsPasswordContainer == null) {
        break missingId;
      }

      id = R.id.credentials_remember_password;
      // Bound as CheckBox; a view with this id but of another type fails the implicit cast with
      // ClassCastException instead of taking the missing-view path.
      CheckBox credentialsRememberPassword = ViewBindings.findChildViewById(rootView, id);
      if (credentialsRememberPassword == null) {
        break missingId;
      }

      id = R.id.credentials_show_password;
      CheckBox credentialsShowPassword = ViewBindings.findChildViewById(rootView, id);
      if (credentialsShowPassword == null) {
        break missingId;
      }

      id = R.id.credentials_username;
      EditText credentialsUsername = ViewBindings.findChildViewById(rootView, id);
      if (credentialsUsername == null) {
        break missingId;
      }

      id = R.id.credentials_username_container;
      LinearLayout credentialsUsernameContainer = ViewBindings.findChildViewById(rootView, id);
      if (credentialsUsernameContainer == null) {
        break missingId;
      }

      // The ScrollView cast happens only here, so a root of another type is noticed only when all
      // thirteen views exist.
      return new ViewProviderCredentialsTvBinding((ScrollView) rootView, credentialsBack,
          credentialsContinue, credentialsDomain, credentialsDomainContainer, credentialsError,
          credentialsName, credentialsNameContainer, credentialsPassword, credentialsPasswordContainer,
          credentialsRememberPassword, credentialsShowPassword, credentialsUsername,
          credentialsUsernameContainer);
    }
    // Turns the numeric id from the failed lookup into its resource name, for example one ending
    // in id/credentials_password when that view is absent and every earlier one was found, and
    // throws with it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
