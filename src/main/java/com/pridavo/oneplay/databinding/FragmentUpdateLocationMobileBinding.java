/*
 * Binds the update-location screen layout: a LinearLayout root holding back and continue buttons,
 * a nested LinearLayout for locations, and title and description text. inflate creates the view
 * tree and hands its root to bind. bind resolves each child by id in a fixed order and either
 * returns a holder with all five references set or throws NullPointerException naming the first id
 * it could not find. All fields are final, so the references never change after the private
 * constructor runs.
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

public final class FragmentUpdateLocationMobileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnContinue;

  /**
   * This is typed as a LinearLayout rather than a single widget, so callers get a container whose
   * child views they can change.
   */
  @NonNull
  public final LinearLayout locationList;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private FragmentUpdateLocationMobileBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnBack, @NonNull Button btnContinue, @NonNull LinearLayout locationList,
      @NonNull TextView tvDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnContinue = btnContinue;
    this.locationList = locationList;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpdateLocationMobileBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument inflate with a null parent and attachToParent false, so
    // the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateLocationMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, because with true it would return the parent instead
    // of the inflated root. Attaching, when requested, is done by the following addView, so bind
    // always receives this layout's own root.
    View root = inflater.inflate(R.layout.fragment_update_location_mobile, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; with a null parent this line throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpdateLocationMobileBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a single exit. Any null lookup breaks out to the error path, and
    // only a complete set of views reaches the return.
    missingId: {
      id = R.id.btn_back;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_continue;
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.location_list;
      // Matching searches the descendants of rootView, so a view with this id anywhere under the
      // root is found, not just a direct child.
      LinearLayout locationList = ViewBindings.findChildViewById(rootView, id);
      if (locationList == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new FragmentUpdateLocationMobileBinding((LinearLayout) rootView, btnBack, btnContinue,
          locationList, tvDescription, tvTitle);
    }
    // id still holds the failing lookup, so the message reads like "Missing required view with ID:
    // com.pridavo.oneplay:id/btn_back".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
