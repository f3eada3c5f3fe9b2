/*
 * Binds the item_custom_provider_mobile layout to typed fields for two buttons, an icon, a button
 * row, three text views and the root ConstraintLayout. inflate produces the layout and passes its
 * root to bind. bind looks up seven children by ID in a fixed order and throws a
 * NullPointerException naming the first missing one. The root is exposed twice, as rootView
 * through getRoot and as the public field root, both holding the same object.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemCustomProviderMobileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDeleteProvider;

  @NonNull
  public final Button btnEditProvider;

  @NonNull
  public final ImageView ivCustomProviderIcon;

  @NonNull
  public final LinearLayout llActionButtons;

  /**
   * Not found by ID: bind fills it by casting the root, so it can never be the cause of a
   * missing-view error.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView tvCustomProviderDomain;

  @NonNull
  public final TextView tvCustomProviderName;

  /**
   * Declared as TextView, so the layout's v_active_indicator must be a TextView; a view of another
   * type fails with ClassCastException when bind assigns the lookup result.
   */
  @NonNull
  public final TextView vActiveIndicator;

  private ItemCustomProviderMobileBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnDeleteProvider, @NonNull Button btnEditProvider,
      @NonNull ImageView ivCustomProviderIcon, @NonNull LinearLayout llActionButtons,
      @NonNull ConstraintLayout root, @NonNull TextView tvCustomProviderDomain,
      @NonNull TextView tvCustomProviderName, @NonNull TextView vActiveIndicator) {
    this.rootView = rootView;
    this.btnDeleteProvider = btnDeleteProvider;
    this.btnEditProvider = btnEditProvider;
    this.ivCustomProviderIcon = ivCustomProviderIcon;
    this.llActionButtons = llActionButtons;
    this.root = root;
    this.tvCustomProviderDomain = tvCustomProviderDomain;
    this.tvCustomProviderName = tvCustomProviderName;
    this.vActiveIndicator = vActiveIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomProviderMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomProviderMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout parameters only; attachment is left to addView
    // below, which needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_custom_provider_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomProviderMobileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_delete_provider;
      Button btnDeleteProvider = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteProvider == null) {
        break missingId;
      }

      id = R.id.btn_edit_provider;
      Button btnEditProvider = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProvider == null) {
        break missingId;
      }

      id = R.id.iv_custom_provider_icon;
      ImageView ivCustomProviderIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCustomProviderIcon == null) {
        break missingId;
      }

      id = R.id.ll_action_buttons;
      LinearLayout llActionButtons = ViewBindings.findChildViewById(rootView, id);
      if (llActionButtons == null) {
        break missingId;
      }

      // The cast runs after the first four lookups, so a root of the wrong type throws
      // ClassCastException only once btn_delete_provider through ll_action_buttons are all
      // present; a missing earlier ID is reported first.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tv_custom_provider_domain;
      TextView tvCustomProviderDomain = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomProviderDomain == null) {
        break missingId;
      }

      id = R.id.tv_custom_provider_name;
      TextView tvCustomProviderName = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomProviderName == null) {
        break missingId;
      }

      id = R.id.v_active_indicator;
      TextView vActiveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (vActiveIndicator == null) {
        break missingId;
      }

      // rootView and root are passed the same object, cast twice.
      return new ItemCustomProviderMobileBinding((ConstraintLayout) rootView, btnDeleteProvider,
          btnEditProvider, ivCustomProviderIcon, llActionButtons, root, tvCustomProviderDomain,
          tvCustomProviderName, vActiveIndicator);
    }
    // Example: if btn_edit_provider is absent, the first lookup passes, the second breaks with id
    // set to R.id.btn_edit_provider, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
