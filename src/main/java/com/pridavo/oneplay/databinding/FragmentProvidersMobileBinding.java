/*
 * Wraps the fragment_providers_mobile layout: a RecyclerView for providers, a ProgressBar, an
 * ExtendedFloatingActionButton and two text views. inflate builds the tree from the layout
 * resource and passes it to bind; bind checks all five views in order and returns a binding only
 * when each one is found and the root is a ConstraintLayout, otherwise it throws.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.pridavo.oneplay.R;

public final class FragmentProvidersMobileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The layout must use Material's ExtendedFloatingActionButton or a subclass under
   * fab_add_provider, or the cast in bind fails.
   */
  @NonNull
  public final ExtendedFloatingActionButton fabAddProvider;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvProviders;

  /**
   * A TextView here, while the field of the same name in FragmentProvidersTvBinding is a
   * LinearLayout, so code shared between the two screens cannot treat them as one type.
   */
  @NonNull
  public final TextView tvServersEmpty;

  @NonNull
  public final TextView tvServersHint;

  /**
   * Private, so instances come only from bind once all five views are found.
   */
  private FragmentProvidersMobileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExtendedFloatingActionButton fabAddProvider, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvProviders, @NonNull TextView tvServersEmpty,
      @NonNull TextView tvServersHint) {
    this.rootView = rootView;
    this.fabAddProvider = fabAddProvider;
    this.progressBar = progressBar;
    this.rvProviders = rvProviders;
    this.tvServersEmpty = tvServersEmpty;
    this.tvServersHint = tvServersHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProvidersMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProvidersMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; with attachToParent true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_providers_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProvidersMobileBinding bind(@NonNull View rootView) {
    // Each lookup leaves its ID in "id" and breaks out when the view is missing.
    int id;
    // Example: if progress_bar is present but rv_providers is not, id holds R.id.rv_providers at
    // the break, the two text views are never looked up, and the throw below names rv_providers.
    missingId: {
      id = R.id.fab_add_provider;
      ExtendedFloatingActionButton fabAddProvider = ViewBindings.findChildViewById(rootView, id);
      if (fabAddProvider == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rv_providers;
      RecyclerView rvProviders = ViewBindings.findChildViewById(rootView, id);
      if (rvProviders == null) {
        break missingId;
      }

      id = R.id.tv_servers_empty;
      TextView tvServersEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvServersEmpty == null) {
        break missingId;
      }

      id = R.id.tv_servers_hint;
      TextView tvServersHint = ViewBindings.findChildViewById(rootView, id);
      if (tvServersHint == null) {
        break missingId;
      }

      // Throws ClassCastException if the root given to bind is not a ConstraintLayout.
      return new FragmentProvidersMobileBinding((ConstraintLayout) rootView, fabAddProvider,
          progressBar, rvProviders, tvServersEmpty, tvServersHint);
    }
    // Reached only through a break; resolves the full package:id/entry name of the first missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
