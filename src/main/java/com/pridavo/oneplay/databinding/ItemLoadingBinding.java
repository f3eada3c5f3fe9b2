/*
 * Binds item_loading, a FrameLayout root holding one ProgressBar, to a typed object. inflate
 * creates the views and hands them to bind, which resolves the bar by ID or fails with the missing
 * ID's resource name.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemLoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar pbLoadMoreIsLoading;

  private ItemLoadingBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar pbLoadMoreIsLoading) {
    this.rootView = rootView;
    this.pbLoadMoreIsLoading = pbLoadMoreIsLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is not attached anywhere and gets no container LayoutParams; the caller is
    // responsible for adding getRoot() to a parent later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so the returned view is the FrameLayout root; attachment, if
    // requested, happens through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLoadingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pb_load_more_is_loading;
      ProgressBar pbLoadMoreIsLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoadMoreIsLoading == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; a root of any other class throws
      // ClassCastException.
      return new ItemLoadingBinding((FrameLayout) rootView, pbLoadMoreIsLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
