/*
 * Binds the item_buttons_row layout, whose root is a LinearLayout, to typed Button references for
 * its four buttons. inflate builds the tree and passes its root to bind. bind looks the buttons up
 * in name order and throws a NullPointerException naming the first one missing, so a returned
 * binding always holds all four.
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

public final class ItemButtonsRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnMyList;

  @NonNull
  public final Button btnPlay;

  @NonNull
  public final Button btnPlayer;

  @NonNull
  public final Button btnTrailer;

  private ItemButtonsRowBinding(@NonNull LinearLayout rootView, @NonNull Button btnMyList,
      @NonNull Button btnPlay, @NonNull Button btnPlayer, @NonNull Button btnTrailer) {
    this.rootView = rootView;
    this.btnMyList = btnMyList;
    this.btnPlay = btnPlay;
    this.btnPlayer = btnPlayer;
    this.btnTrailer = btnTrailer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemButtonsRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemButtonsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching follows as a separate step and needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_buttons_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemButtonsRowBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btn_my_list;
      // A view with this id that is not a Button fails with ClassCastException at this assignment,
      // not with the missing-view error below.
      Button btnMyList = ViewBindings.findChildViewById(rootView, id);
      if (btnMyList == null) {
        break missingId;
      }

      id = R.id.btn_play;
      Button btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_player;
      Button btnPlayer = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayer == null) {
        break missingId;
      }

      id = R.id.btn_trailer;
      Button btnTrailer = ViewBindings.findChildViewById(rootView, id);
      if (btnTrailer == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Any other root type throws ClassCastException here, and
      // only after all four buttons were found.
      return new ItemButtonsRowBinding((LinearLayout) rootView, btnMyList, btnPlay, btnPlayer,
          btnTrailer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
