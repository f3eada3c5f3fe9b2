/*
 * Gives typed access to the fragment_auth_method_selection_mobile layout: a ScrollView root with
 * two buttons and two text views, all required. inflate builds the tree and calls bind, which
 * finds each child by ID and returns the binding, or throws NullPointerException naming the first
 * view it could not find.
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

public final class FragmentAuthMethodSelectionMobileBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnActivationCode;

  @NonNull
  public final Button btnCredentials;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; bind calls it only after all four lookups return non-null views.
   */
  private FragmentAuthMethodSelectionMobileBinding(@NonNull ScrollView rootView,
      @NonNull Button btnActivationCode, @NonNull Button btnCredentials,
      @NonNull TextView tvDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnActivationCode = btnActivationCode;
    this.btnCredentials = btnCredentials;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAuthMethodSelectionMobileBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent; the root is not attached and gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAuthMethodSelectionMobileBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root rather than the parent; attachToParent
    // true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_auth_method_selection_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAuthMethodSelectionMobileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The four lookups run in order, each setting id first, so a failure reports the earliest
    // missing view.
    missingId: {
      id = R.id.btn_activation_code;
      Button btnActivationCode = ViewBindings.findChildViewById(rootView, id);
      if (btnActivationCode == null) {
        break missingId;
      }

      id = R.id.btn_credentials;
      Button btnCredentials = ViewBindings.findChildViewById(rootView, id);
      if (btnCredentials == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires a ScrollView root and throws ClassCastException otherwise.
      return new FragmentAuthMethodSelectionMobileBinding((ScrollView) rootView, btnActivationCode,
          btnCredentials, tvDescription, tvTitle);
    }
    // Example: if only tv_title is missing, the three earlier lookups succeed and the message
    // gives the full resource name of R.id.tv_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
