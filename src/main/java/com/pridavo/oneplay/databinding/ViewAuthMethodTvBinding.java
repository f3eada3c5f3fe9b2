/*
 * Gives typed access to the two option containers of the authentication method layout, whose root
 * is a ScrollView. inflate builds the layout and always passes it through bind, which finds both
 * options by ID and throws a NullPointerException naming the first one missing. getRoot returns
 * the scroll view for the caller to place on screen.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ViewAuthMethodTvBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout authActivationOption;

  @NonNull
  public final LinearLayout authCredentialsOption;

  private ViewAuthMethodTvBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout authActivationOption, @NonNull LinearLayout authCredentialsOption) {
    this.rootView = rootView;
    this.authActivationOption = authActivationOption;
    this.authCredentialsOption = authCredentialsOption;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAuthMethodTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAuthMethodTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the returned view is the ScrollView root; parent only supplies layout
    // parameters before the optional manual add.
    View root = inflater.inflate(R.layout.view_auth_method_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAuthMethodTvBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Checked before auth_credentials_option, so if both are missing the error names this one.
      id = R.id.auth_activation_option;
      LinearLayout authActivationOption = ViewBindings.findChildViewById(rootView, id);
      if (authActivationOption == null) {
        break missingId;
      }

      id = R.id.auth_credentials_option;
      LinearLayout authCredentialsOption = ViewBindings.findChildViewById(rootView, id);
      if (authCredentialsOption == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the view passed to bind is not a ScrollView, even
      // when both options were found.
      return new ViewAuthMethodTvBinding((ScrollView) rootView, authActivationOption,
          authCredentialsOption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
