/*
 * Wraps the card built from item_tv_show_mobile and exposes its poster image, progress bar, title
 * container and two text views as final fields, so callers can reach them without searching the
 * tree again. Both inflate overloads produce the root view and hand it to bind. bind resolves each
 * child by id and builds the instance through the private constructor. bind can also be called
 * directly on a view inflated elsewhere. The fields never change after construction, so one
 * instance stays valid for as long as its view hierarchy does.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemTvShowMobileBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; it is a CardView because bind casts the layout root to
   * that type.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivTvShowPoster;

  @NonNull
  public final ProgressBar pbTvShowProgress;

  @NonNull
  public final LinearLayout titleContainer;

  @NonNull
  public final TextView tvTvShowInfo;

  @NonNull
  public final TextView tvTvShowTitle;

  private ItemTvShowMobileBinding(@NonNull CardView rootView, @NonNull ImageView ivTvShowPoster,
      @NonNull ProgressBar pbTvShowProgress, @NonNull LinearLayout titleContainer,
      @NonNull TextView tvTvShowInfo, @NonNull TextView tvTvShowTitle) {
    this.rootView = rootView;
    this.ivTvShowPoster = ivTvShowPoster;
    this.pbTvShowProgress = pbTvShowProgress;
    this.titleContainer = titleContainer;
    this.tvTvShowInfo = tvTvShowInfo;
    this.tvTvShowTitle = tvTvShowTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ItemTvShowMobileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTvShowMobileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot forced to false lets the inflater derive layout parameters
    // from the parent without adding the view. Attaching is then a separate step. When
    // attachToParent is true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_tv_show_mobile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTvShowMobileBinding bind(@NonNull View rootView) {
    // id always holds the id currently being looked up, so a break leaves it naming the first
    // missing view. Lookups run in field order and stop at the first null.
    int id;
    missingId: {
      id = R.id.iv_tv_show_poster;
      ImageView ivTvShowPoster = ViewBindings.findChildViewById(rootView, id);
      if (ivTvShowPoster == null) {
        break missingId;
      }

      id = R.id.pb_tv_show_progress;
      ProgressBar pbTvShowProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbTvShowProgress == null) {
        break missingId;
      }

      id = R.id.title_container;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.tv_tv_show_info;
      TextView tvTvShowInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowInfo == null) {
        break missingId;
      }

      id = R.id.tv_tv_show_title;
      TextView tvTvShowTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTvShowTitle == null) {
        break missingId;
      }

      // Requires the layout root to be a CardView; any other root type throws ClassCastException
      // rather than the missing-view error.
      return new ItemTvShowMobileBinding((CardView) rootView, ivTvShowPoster, pbTvShowProgress,
          titleContainer, tvTvShowInfo, tvTvShowTitle);
    }
    // Reached only through a break. getResourceName returns a package:type/entry name, for example
    // com.pridavo.oneplay:id/pb_tv_show_progress when the progress bar is absent, and that name
    // ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
