/*
 * Binds the views of one inflated layout to typed fields: a loading-indicator sub-binding, a
 * banner ImageView, a RecyclerView and a leanback VerticalGridView. Both inflate overloads inflate
 * the layout detached, attach it by hand if asked, and then call bind. bind looks up each required
 * child by id in a fixed order. It either builds the binding or throws a NullPointerException
 * naming the first id it could not find. getRoot then returns the ConstraintLayout that was
 * inflated.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class FragmentTvShowTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LayoutIsLoadingTvBinding isLoading;

  @NonNull
  public final ImageView ivTvShowBanner;

  @NonNull
  public final RecyclerView rvTvShowMobile;

  @NonNull
  public final VerticalGridView vgvTvShow;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FragmentTvShowTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutIsLoadingTvBinding isLoading, @NonNull ImageView ivTvShowBanner,
      @NonNull RecyclerView rvTvShowMobile, @NonNull VerticalGridView vgvTvShow) {
    this.rootView = rootView;
    this.isLoading = isLoading;
    this.ivTvShowBanner = ivTvShowBanner;
    this.rvTvShowMobile = rvTvShowMobile;
    this.vgvTvShow = vgvTvShow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTvShowTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTvShowTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root instead of parent. A non-null
    // parent still supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_tv_show_tv, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so that case needs a non-null parent. The
      // one-argument inflate passes null with false and never gets here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTvShowTvBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    // Lookups run top to bottom, and the first null breaks out. If both iv_tv_show_banner and
    // vgv_tv_show are absent, only iv_tv_show_banner is reported. The success path returns inside
    // the block and never reaches the throw.
    missingId: {
      id = R.id.is_loading;
      View isLoading = ViewBindings.findChildViewById(rootView, id);
      if (isLoading == null) {
        break missingId;
      }
      // The found view is wrapped in its own binding type, which is what the isLoading field
      // stores.
      LayoutIsLoadingTvBinding binding_isLoading = LayoutIsLoadingTvBinding.bind(isLoading);

      id = R.id.iv_tv_show_banner;
      ImageView ivTvShowBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivTvShowBanner == null) {
        break missingId;
      }

      id = R.id.rv_tv_show_mobile;
      RecyclerView rvTvShowMobile = ViewBindings.findChildViewById(rootView, id);
      if (rvTvShowMobile == null) {
        break missingId;
      }

      id = R.id.vgv_tv_show;
      VerticalGridView vgvTvShow = ViewBindings.findChildViewById(rootView, id);
      if (vgvTvShow == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeds. A root that is not a ConstraintLayout
      // fails here with a ClassCastException rather than the missing-view message.
      return new FragmentTvShowTvBinding((ConstraintLayout) rootView, binding_isLoading,
          ivTvShowBanner, rvTvShowMobile, vgvTvShow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
