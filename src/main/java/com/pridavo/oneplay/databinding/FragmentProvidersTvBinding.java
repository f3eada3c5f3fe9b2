/*
 * Wraps the fragment_providers_tv layout with three buttons, a provider RecyclerView, several text
 * views, an empty-state container and a nested loading-layout binding. inflate builds the tree
 * from the layout resource and hands it to bind, or bind is called on an existing tree. bind
 * resolves the ten views in order, wraps the is_loading view in its own binding, and constructs
 * the object only when nothing is missing, so every public field is non-null. The first missing
 * view stops bind with a NullPointerException naming its resource.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class FragmentProvidersTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAddServer;

  @NonNull
  public final Button btnEmptyAddServer;

  @NonNull
  public final Button btnServersBack;

  /**
   * Held as a LayoutIsLoadingTvBinding built from the view found under is_loading, so the loading
   * layout's views are reached through this object.
   */
  @NonNull
  public final LayoutIsLoadingTvBinding isLoading;

  @NonNull
  public final RecyclerView rvProviders;

  @NonNull
  public final TextView tvProvidersLabel;

  @NonNull
  public final TextView tvServersCount;

  /**
   * Despite the tv prefix this is a LinearLayout container; a TextView under tv_servers_empty
   * would make bind throw ClassCastException.
   */
  @NonNull
  public final LinearLayout tvServersEmpty;

  @NonNull
  public final TextView tvServersFooter;

  @NonNull
  public final TextView tvServersHint;

  /**
   * Private, so the only path to an instance is bind, which passes each argument only after its
   * null check.
   */
  private FragmentProvidersTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnAddServer, @NonNull Button btnEmptyAddServer,
      @NonNull Button btnServersBack, @NonNull LayoutIsLoadingTvBinding isLoading,
      @NonNull RecyclerView rvProviders, @NonNull TextView tvProvidersLabel,
      @NonNull TextView tvServersCount, @NonNull LinearLayout tvServersEmpty,
      @NonNull TextView tvServersFooter, @NonNull TextView tvServersHint) {
    this.rootView = rootView;
    this.btnAddServer = btnAddServer;
    this.btnEmptyAddServer = btnEmptyAddServer;
    this.btnServersBack = btnServersBack;
    this.isLoading = isLoading;
    this.rvProviders = rvProviders;
    this.tvProvidersLabel = tvProvidersLabel;
    this.tvServersCount = tvServersCount;
    this.tvServersEmpty = tvServersEmpty;
    this.tvServersFooter = tvServersFooter;
    this.tvServersHint = tvServersHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProvidersTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProvidersTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; attaching is done below
    // when asked.
    View root = inflater.inflate(R.layout.fragment_providers_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProvidersTvBinding bind(@NonNull View rootView) {
    // Each lookup leaves its ID in "id" and breaks out when the view is missing.
    int id;
    // Example: if tv_servers_count is absent, the six earlier views are found and is_loading is
    // already wrapped, id is set to R.id.tv_servers_count, and the break skips tv_servers_empty,
    // tv_servers_footer, tv_servers_hint and the return.
    missingId: {
      id = R.id.btn_add_server;
      Button btnAddServer = ViewBindings.findChildViewById(rootView, id);
      if (btnAddServer == null) {
        break missingId;
      }

      id = R.id.btn_empty_add_server;
      Button btnEmptyAddServer = ViewBindings.findChildViewById(rootView, id);
      if (btnEmptyAddServer == null) {
        break missingId;
      }

      id = R.id.btn_servers_back;
      Button btnServersBack = ViewBindings.findChildViewById(rootView, id);
      if (btnServersBack == null) {
        break missingId;
      }

      id = R.id.is_loading;
      // Found as a plain View because it is wrapped in its own binding next.
      View isLoading = ViewBindings.findChildViewById(rootView, id);
      if (isLoading == null) {
        break missingId;
      }
      // The nested bind runs before the later lookups, so any exception it throws propagates ahead
      // of checks on rv_providers and the views after it.
      LayoutIsLoadingTvBinding binding_isLoading = LayoutIsLoadingTvBinding.bind(isLoading);

      id = R.id.rv_providers;
      RecyclerView rvProviders = ViewBindings.findChildViewById(rootView, id);
      if (rvProviders == null) {
        break missingId;
      }

      id = R.id.tv_providers_label;
      TextView tvProvidersLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvProvidersLabel == null) {
        break missingId;
      }

      id = R.id.tv_servers_count;
      TextView tvServersCount = ViewBindings.findChildViewById(rootView, id);
      if (tvServersCount == null) {
        break missingId;
      }

      id = R.id.tv_servers_empty;
      LinearLayout tvServersEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvServersEmpty == null) {
        break missingId;
      }

      id = R.id.tv_servers_footer;
      TextView tvServersFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvServersFooter == null) {
        break missingId;
      }

      id = R.id.tv_servers_hint;
      TextView tvServersHint = ViewBindings.findChildViewById(rootView, id);
      if (tvServersHint == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a ConstraintLayout, even when every
      // child view was found.
      return new FragmentProvidersTvBinding((ConstraintLayout) rootView, btnAddServer,
          btnEmptyAddServer, btnServersBack, binding_isLoading, rvProviders, tvProvidersLabel,
          tvServersCount, tvServersEmpty, tvServersFooter, tvServersHint);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its full
    // package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
