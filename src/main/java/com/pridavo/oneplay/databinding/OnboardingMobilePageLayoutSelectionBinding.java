/*
 * Binds the onboarding_mobile_page_layout_selection layout, a LinearLayout root holding a button
 * and two LinearLayout cards, to three public fields. inflate builds the views and hands the root
 * to bind. bind looks up the button, then the mobile card, then the TV card, and throws naming the
 * first one that is missing. The binding only holds view references and keeps no selection state
 * of its own.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class OnboardingMobilePageLayoutSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final LinearLayout cardMobileLayout;

  @NonNull
  public final LinearLayout cardTvLayout;

  private OnboardingMobilePageLayoutSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnContinue, @NonNull LinearLayout cardMobileLayout,
      @NonNull LinearLayout cardTvLayout) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.cardMobileLayout = cardMobileLayout;
    this.cardTvLayout = cardTvLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingMobilePageLayoutSelectionBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the root receives no container layout parameters, and the caller must
    // add getRoot to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingMobilePageLayoutSelectionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater apply the parent's layout
    // parameters without adding the view. When attachToParent is true, the separate addView call
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.onboarding_mobile_page_layout_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingMobilePageLayoutSelectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checks run in field order: button, mobile card, TV card. For example, if only
      // card_tv_layout is absent, the first two succeed and the exception names
      // com.pridavo.oneplay:id/card_tv_layout.
      id = R.id.btn_continue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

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

      // Both cards and the root are LinearLayouts; a root of another type throws
      // ClassCastException here after all lookups pass.
      return new OnboardingMobilePageLayoutSelectionBinding((LinearLayout) rootView, btnContinue,
          cardMobileLayout, cardTvLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
