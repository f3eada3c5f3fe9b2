/*
 * Binds the fragment_layout_onboarding_mobile layout, whose root is a LinearLayout, to its two
 * required children. The inflate methods inflate the layout and pass its root to bind, which finds
 * content_container and dot_indicators below that root and throws NullPointerException if either
 * is absent.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class FragmentLayoutOnboardingMobileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final LinearLayout dotIndicators;

  /**
   * Only bind calls this, and only after both children were found.
   */
  private FragmentLayoutOnboardingMobileBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull LinearLayout dotIndicators) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.dotIndicators = dotIndicators;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLayoutOnboardingMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLayoutOnboardingMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_layout_onboarding_mobile, parent, false);
    // The root is attached by hand only on request, so the value passed to bind stays the layout's
    // own LinearLayout.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLayoutOnboardingMobileBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Example: if content_container is found but dot_indicators is not, id is left as
    // R.id.dot_indicators, and that name goes into the exception.
    missingId: {
      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.dot_indicators;
      LinearLayout dotIndicators = ViewBindings.findChildViewById(rootView, id);
      if (dotIndicators == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentLayoutOnboardingMobileBinding((LinearLayout) rootView, contentContainer,
          dotIndicators);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
