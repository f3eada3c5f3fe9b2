/*
 * Inflates or wraps the onboarding_page_all_set layout and keeps typed references to its
 * LinearLayout root and the one TextView inside it. Both inflate overloads end in bind, which is
 * the only caller of the private constructor, so every instance has already passed the child
 * lookup and cast.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class OnboardingPageAllSetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSelectedLayout;

  private OnboardingPageAllSetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvSelectedLayout) {
    this.rootView = rootView;
    this.tvSelectedLayout = tvSelectedLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a container
   * until the caller adds it somewhere.
   */
  @NonNull
  public static OnboardingPageAllSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingPageAllSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.onboarding_page_all_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingPageAllSetBinding bind(@NonNull View rootView) {
    // id always holds the resource id of the lookup in progress, so a break reports the view that
    // was not found.
    int id;
    missingId: {
      id = R.id.tv_selected_layout;
      TextView tvSelectedLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new OnboardingPageAllSetBinding((LinearLayout) rootView, tvSelectedLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
