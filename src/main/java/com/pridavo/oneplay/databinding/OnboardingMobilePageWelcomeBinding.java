/*
 * Binds the onboarding_mobile_page_welcome layout, a LinearLayout with a button, an image and two
 * text views, to four public fields. inflate builds the hierarchy and delegates to bind. bind
 * checks each child by id in a fixed order and either returns an instance or throws a
 * NullPointerException naming the first missing id. Callers can also use bind directly on a view
 * that was inflated some other way, as long as it has the same ids and a LinearLayout root.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class OnboardingMobilePageWelcomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnGetStarted;

  @NonNull
  public final ImageView ivOnboardingLogo;

  @NonNull
  public final TextView tvWelcomeDescription;

  @NonNull
  public final TextView tvWelcomeTitle;

  private OnboardingMobilePageWelcomeBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnGetStarted, @NonNull ImageView ivOnboardingLogo,
      @NonNull TextView tvWelcomeDescription, @NonNull TextView tvWelcomeTitle) {
    this.rootView = rootView;
    this.btnGetStarted = btnGetStarted;
    this.ivOnboardingLogo = ivOnboardingLogo;
    this.tvWelcomeDescription = tvWelcomeDescription;
    this.tvWelcomeTitle = tvWelcomeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingMobilePageWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with a null parent and no attaching, so the root gets no
    // container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingMobilePageWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is kept out of the inflater call so that bind always receives the inflated root
    // itself. When attachToParent is true, parent must not be null because addView is called on
    // it.
    View root = inflater.inflate(R.layout.onboarding_mobile_page_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingMobilePageWelcomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The button is checked first, then the logo, the description and the title. The first null
      // ends the block with id still holding that view's id.
      id = R.id.btn_get_started;
      Button btnGetStarted = ViewBindings.findChildViewById(rootView, id);
      if (btnGetStarted == null) {
        break missingId;
      }

      id = R.id.iv_onboarding_logo;
      ImageView ivOnboardingLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivOnboardingLogo == null) {
        break missingId;
      }

      id = R.id.tv_welcome_description;
      TextView tvWelcomeDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcomeDescription == null) {
        break missingId;
      }

      id = R.id.tv_welcome_title;
      TextView tvWelcomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcomeTitle == null) {
        break missingId;
      }

      // The constructor receives only non-null views at this point; the one remaining failure is a
      // root that is not a LinearLayout, which throws ClassCastException.
      return new OnboardingMobilePageWelcomeBinding((LinearLayout) rootView, btnGetStarted,
          ivOnboardingLogo, tvWelcomeDescription, tvWelcomeTitle);
    }
    // For a layout missing only tv_welcome_title, the message becomes Missing required view with
    // ID: com.pridavo.oneplay:id/tv_welcome_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
