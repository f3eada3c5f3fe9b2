/*
 * Binds the item_dialog_date layout, a LinearLayout root with a single date_time text view.
 * inflate builds the layout and calls bind, which returns the binding or throws a
 * NullPointerException naming date_time if that view is absent.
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

public final class ItemDialogDateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateTime;

  private ItemDialogDateBinding(@NonNull LinearLayout rootView, @NonNull TextView dateTime) {
    this.rootView = rootView;
    this.dateTime = dateTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDialogDateBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the view is returned detached, without layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDialogDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent with a null parent makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.item_dialog_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDialogDateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.date_time;
      TextView dateTime = ViewBindings.findChildViewById(rootView, id);
      if (dateTime == null) {
        break missingId;
      }

      return new ItemDialogDateBinding((LinearLayout) rootView, dateTime);
    }
    // Only one ID is checked, so this always resolves the name of date_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
