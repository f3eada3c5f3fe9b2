/*
 * Holds typed references to the fragment_home_mobile layout: a ConstraintLayout root containing a
 * background image, a RecyclerView and an included loading section exposed as its own binding.
 * inflate builds the tree and optionally attaches it, then binds it. bind checks the three ids in
 * order and either returns a populated instance or throws naming the first missing one.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class FragmentHomeMobileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding built in bind from the view with id is_loading_mobile, so callers reach the
   * loading views through this object.
   */
  @NonNull
  public final LayoutIsLoadingMobileBinding isLoadingMobile;

  @NonNull
  public final ImageView ivHomeBackgroundMobile;

  @NonNull
  public final RecyclerView rvHomeMobile;

  private FragmentHomeMobileBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutIsLoadingMobileBinding isLoadingMobile,
      @NonNull ImageView ivHomeBackgroundMobile, @NonNull RecyclerView rvHomeMobile) {
    this.rootView = rootView;
    this.isLoadingMobile = isLoadingMobile;
    this.ivHomeBackgroundMobile = ivHomeBackgroundMobile;
    this.rvHomeMobile = rvHomeMobile;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater create suitable layout params without attaching. The
    // explicit addView below attaches the view only when the caller asks.
    View root = inflater.inflate(R.layout.fragment_home_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeMobileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.is_loading_mobile;
      // Kept as a plain View, and null-checked before LayoutIsLoadingMobileBinding.bind so that
      // call always gets a found view.
      View isLoadingMobile = ViewBindings.findChildViewById(rootView, id);
      if (isLoadingMobile == null) {
        break missingId;
      }
      LayoutIsLoadingMobileBinding binding_isLoadingMobile = LayoutIsLoadingMobileBinding.bind(isLoadingMobile);

      id = R.id.iv_home_background_mobile;
      ImageView ivHomeBackgroundMobile = ViewBindings.findChildViewById(rootView, id);
      if (ivHomeBackgroundMobile == null) {
        break missingId;
      }

      id = R.id.rv_home_mobile;
      RecyclerView rvHomeMobile = ViewBindings.findChildViewById(rootView, id);
      if (rvHomeMobile == null) {
        break missingId;
      }

      // The first argument casts the root, so a tree not rooted in a ConstraintLayout fails here
      // with a ClassCastException rather than with the missing-id message.
      return new FragmentHomeMobileBinding((ConstraintLayout) rootView, binding_isLoadingMobile,
          ivHomeBackgroundMobile, rvHomeMobile);
    }
    // Reached only through a break, with id set to the first missing id in lookup order, such as
    // iv_home_background_mobile when the image is absent but the loading section was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
