/*
 * Wraps the item_catchup_date layout, whose root is a LinearLayout holding one required text view.
 * inflate builds the tree and defers to bind, which looks that view up by id and either returns a
 * binding or throws an exception naming the missing id.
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

/**
 * Layout cho date item trong catchup date selector
 */
public final class ItemCatchupDateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateDay;

  private ItemCatchupDateBinding(@NonNull LinearLayout rootView, @NonNull TextView dateDay) {
    this.rootView = rootView;
    this.dateDay = dateDay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCatchupDateBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not turned into layout params, so the
    // container the caller later adds it to supplies its own defaults.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCatchupDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_catchup_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCatchupDateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.date_day;
      TextView dateDay = ViewBindings.findChildViewById(rootView, id);
      if (dateDay == null) {
        break missingId;
      }

      // The cast runs only after the child was found, so a root that is not a LinearLayout fails
      // here with ClassCastException rather than with the missing-id error.
      return new ItemCatchupDateBinding((LinearLayout) rootView, dateDay);
    }
    // getResourceName returns the package:type/entry form, so a missing date_day child produces a
    // message ending in ":id/date_day".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
