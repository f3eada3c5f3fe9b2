/*
 * Holds typed references to the six views of the add provider dialog layout, whose root is a
 * ScrollView. The inflate overloads inflate the layout and pass its root to bind. bind looks up
 * the buttons, tab strip, title and pager by id and builds the binding only if all of them exist.
 * If any is absent it throws, naming the missing id.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.pridavo.oneplay.R;

public final class DialogAddProviderBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnReset;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Only bind calls this constructor, after every lookup has succeeded, so none of the fields can
   * be null.
   */
  private DialogAddProviderBinding(@NonNull ScrollView rootView, @NonNull Button btnAdd,
      @NonNull Button btnCancel, @NonNull Button btnReset, @NonNull TabLayout tabLayout,
      @NonNull TextView tvDialogTitle, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.btnCancel = btnCancel;
    this.btnReset = btnReset;
    this.tabLayout = tabLayout;
    this.tvDialogTitle = tvDialogTitle;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddProviderBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddProviderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is passed as false so that inflate returns the new root rather than parent. The
    // optional attach then happens by hand just below.
    View root = inflater.inflate(R.layout.dialog_add_provider, parent, false);
    // When attachToParent is true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddProviderBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the exception.
    int id;
    // A missing view triggers break, which jumps past the return to the throw. The id of the first
    // failed lookup, in this order, is the one reported.
    missingId: {
      id = R.id.btn_add;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_reset;
      Button btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; any other root type throws a
      // ClassCastException.
      return new DialogAddProviderBinding((ScrollView) rootView, btnAdd, btnCancel, btnReset,
          tabLayout, tvDialogTitle, viewPager);
    }
    // id is left holding the failed lookup's id, which is turned into its resource name here.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a binding exists only when all six views were found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
