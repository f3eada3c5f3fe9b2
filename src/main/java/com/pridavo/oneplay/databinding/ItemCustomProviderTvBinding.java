/*
 * Binds the item_custom_provider_tv layout to typed fields, the same set as
 * ItemCustomProviderMobileBinding plus ivCustomProviderBackground. inflate builds the layout and
 * passes the root to bind. bind checks eight IDs in a fixed order, casts the root to
 * ConstraintLayout for both rootView and root, and throws a NullPointerException naming the first
 * ID it cannot resolve. An instance therefore exists only when every view was found.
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

public final class ItemCustomProviderTvBinding implements ViewBinding {
  /**
   * Returned by getRoot; the public root field refers to this same ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDeleteProvider;

  @NonNull
  public final Button btnEditProvider;

  /**
   * Looked up third, between the edit button and the icon, so its absence is reported before any
   * later ID.
   */
  @NonNull
  public final ImageView ivCustomProviderBackground;

  @NonNull
  public final ImageView ivCustomProviderIcon;

  @NonNull
  public final LinearLayout llActionButtons;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView tvCustomProviderDomain;

  @NonNull
  public final TextView tvCustomProviderName;

  @NonNull
  public final TextView vActiveIndicator;

  private ItemCustomProviderTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnDeleteProvider, @NonNull Button btnEditProvider,
      @NonNull ImageView ivCustomProviderBackground, @NonNull ImageView ivCustomProviderIcon,
      @NonNull LinearLayout llActionButtons, @NonNull ConstraintLayout root,
      @NonNull TextView tvCustomProviderDomain, @NonNull TextView tvCustomProviderName,
      @NonNull TextView vActiveIndicator) {
    this.rootView = rootView;
    this.btnDeleteProvider = btnDeleteProvider;
    this.btnEditProvider = btnEditProvider;
    this.ivCustomProviderBackground = ivCustomProviderBackground;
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
  public static ItemCustomProviderTvBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the result is detached and has no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomProviderTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView rather than the inflater; with attachToParent true and
    // a null parent, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_custom_provider_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomProviderTvBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks to the throw below with id naming that view; the block only completes
    // by returning.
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

      id = R.id.iv_custom_provider_background;
      ImageView ivCustomProviderBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivCustomProviderBackground == null) {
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

      // Cast taken midway through the lookups: if the first five IDs resolve but the root is not a
      // ConstraintLayout, this throws ClassCastException before tv_custom_provider_domain is
      // checked.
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
      // Must resolve to a TextView; any other view type fails the assignment with
      // ClassCastException.
      TextView vActiveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (vActiveIndicator == null) {
        break missingId;
      }

      return new ItemCustomProviderTvBinding((ConstraintLayout) rootView, btnDeleteProvider,
          btnEditProvider, ivCustomProviderBackground, ivCustomProviderIcon, llActionButtons, root,
          tvCustomProviderDomain, tvCustomProviderName, vActiveIndicator);
    }
    // getResourceName gives the full name of the ID that broke out, for example the background
    // image's ID if only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
