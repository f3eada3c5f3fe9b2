/*
 * Binds the onboarding_mobile_page_all_set layout, a LinearLayout with a button and a text view,
 * to two public fields. inflate creates the views and passes the root to bind. bind looks up the
 * button and then the text view, and either returns an instance holding both or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class OnboardingMobilePageAllSetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnFinish;

  @NonNull
  public final TextView tvSelectedLayout;

  private OnboardingMobilePageAllSetBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnFinish, @NonNull TextView tvSelectedLayout) {
    this.rootView = rootView;
    this.btnFinish = btnFinish;
    this.tvSelectedLayout = tvSelectedLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingMobilePageAllSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingMobilePageAllSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated against parent but not attached by the inflater; it is added afterwards
    // only if attachToParent is true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.onboarding_mobile_page_all_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingMobilePageAllSetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run from btn_finish to tv_selected_layout, and id is updated before each one, so
      // the error path always reports the lookup that returned null.
      id = R.id.btn_finish;
      Button btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.tv_selected_layout;
      TextView tvSelectedLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedLayout == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout, otherwise ClassCastException is thrown after both
      // lookups have succeeded.
      return new OnboardingMobilePageAllSetBinding((LinearLayout) rootView, btnFinish,
          tvSelectedLayout);
    }
    // Reached only after a break, with id still set to the failed lookup; the resulting name, such
    // as com.pridavo.oneplay:id/btn_finish, is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
