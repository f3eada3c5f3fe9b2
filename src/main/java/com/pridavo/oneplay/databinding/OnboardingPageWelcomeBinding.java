/*
 * Inflates or wraps the onboarding_page_welcome layout, whose root must be a FrameLayout, and
 * holds the single ImageView found beneath it. inflate and bind share one path: inflate only
 * creates the view tree and optionally attaches it, then hands it to bind for the lookup and the
 * cast.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class OnboardingPageWelcomeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivOnboardingLogo;

  private OnboardingPageWelcomeBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivOnboardingLogo) {
    this.rootView = rootView;
    this.ivOnboardingLogo = ivOnboardingLogo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingPageWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingPageWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.onboarding_page_welcome, parent, false);
    // Attaching after inflation, rather than through the inflater, keeps one code path for both
    // cases. With attachToParent false, the root is returned unattached for the caller to place.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingPageWelcomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_onboarding_logo;
      // The search covers rootView's descendants. A null result skips the constructor and falls
      // through to the exception below, which names iv_onboarding_logo.
      ImageView ivOnboardingLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivOnboardingLogo == null) {
        break missingId;
      }

      return new OnboardingPageWelcomeBinding((FrameLayout) rootView, ivOnboardingLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
