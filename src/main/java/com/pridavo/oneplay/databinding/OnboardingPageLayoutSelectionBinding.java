/*
 * Inflates or wraps the onboarding_page_layout_selection layout and exposes its root plus two
 * LinearLayout children as final fields. inflate only creates the view tree and optionally
 * attaches it, then delegates to bind. bind checks the children in a fixed order before the
 * private constructor runs, so no field of a built instance is null.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class OnboardingPageLayoutSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cardMobileLayout;

  @NonNull
  public final LinearLayout cardTvLayout;

  private OnboardingPageLayoutSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cardMobileLayout, @NonNull LinearLayout cardTvLayout) {
    this.rootView = rootView;
    this.cardMobileLayout = cardMobileLayout;
    this.cardTvLayout = cardTvLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingPageLayoutSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingPageLayoutSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed while attachToRoot stays false, so the inflater can give the root
    // layout params from the parent without adding it. The separate addView then attaches it only
    // when asked, and parent is dereferenced only in that case.
    View root = inflater.inflate(R.layout.onboarding_page_layout_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingPageLayoutSelectionBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run card_mobile_layout, then card_tv_layout. If both are missing, the break on the
    // first ends the block, so the exception names card_mobile_layout only.
    missingId: {
      id = R.id.card_mobile_layout;
      LinearLayout cardMobileLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardMobileLayout == null) {
        break missingId;
      }

      id = R.id.card_tv_layout;
      LinearLayout cardTvLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardTvLayout == null) {
        break missingId;
      }

      return new OnboardingPageLayoutSelectionBinding((LinearLayout) rootView, cardMobileLayout,
          cardTvLayout);
    }
    // getResourceName turns the failing int id into a "package:id/entry" name for the message. For
    // example, it ends in id/card_tv_layout when only the second card is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
