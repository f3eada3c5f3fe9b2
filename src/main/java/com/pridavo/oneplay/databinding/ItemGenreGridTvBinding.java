/*
 * Wraps the item_genre_grid_tv layout, whose ConstraintLayout root holds one required TextView for
 * the genre name. Both inflate overloads end in bind, which finds that TextView and builds the
 * immutable binding, or throws if it is absent.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemGenreGridTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvGenreName;

  private ItemGenreGridTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvGenreName) {
    this.rootView = rootView;
    this.tvGenreName = tvGenreName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGenreGridTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGenreGridTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root. The parent's only role here is to
    // supply LayoutParams, and the root is added to it explicitly below when asked.
    View root = inflater.inflate(R.layout.item_genre_grid_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGenreGridTvBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_genre_name;
      TextView tvGenreName = ViewBindings.findChildViewById(rootView, id);
      if (tvGenreName == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root class throws
      // ClassCastException here.
      return new ItemGenreGridTvBinding((ConstraintLayout) rootView, tvGenreName);
    }
    // There is only one lookup, so a failure here always names tv_genre_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
