/*
 * Binds the fragment_season_tv layout to typed fields in the same pattern: inflate creates the
 * tree, bind resolves five child ids in order, and the private constructor stores them. The
 * is_loading entry is handed to LayoutIsLoadingTvBinding.bind, and the field keeps that nested
 * binding instead of a raw view. A missing id throws NullPointerException naming it, and getRoot
 * returns the ConstraintLayout at the top.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.HorizontalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class FragmentSeasonTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HorizontalGridView hgvEpisodes;

  /**
   * Nested binding for the is_loading entry; callers go through it rather than through a plain
   * View reference.
   */
  @NonNull
  public final LayoutIsLoadingTvBinding isLoading;

  @NonNull
  public final LinearLayout seasonDropdownContainer;

  @NonNull
  public final Spinner spinnerSeasons;

  @NonNull
  public final TextView tvSeasonTitle;

  private FragmentSeasonTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull HorizontalGridView hgvEpisodes, @NonNull LayoutIsLoadingTvBinding isLoading,
      @NonNull LinearLayout seasonDropdownContainer, @NonNull Spinner spinnerSeasons,
      @NonNull TextView tvSeasonTitle) {
    this.rootView = rootView;
    this.hgvEpisodes = hgvEpisodes;
    this.isLoading = isLoading;
    this.seasonDropdownContainer = seasonDropdownContainer;
    this.spinnerSeasons = spinnerSeasons;
    this.tvSeasonTitle = tvSeasonTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSeasonTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSeasonTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; attaching happens below when
    // requested, and then parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_season_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSeasonTvBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      // id is set before each search so a break leaves it naming the failed entry, which the error
      // message below reads.
      id = R.id.hgv_episodes;
      HorizontalGridView hgvEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (hgvEpisodes == null) {
        break missingId;
      }

      id = R.id.is_loading;
      // Looked up as a plain View because only the id matters here; its type is handled by passing
      // it to LayoutIsLoadingTvBinding.bind below.
      View isLoading = ViewBindings.findChildViewById(rootView, id);
      if (isLoading == null) {
        break missingId;
      }
      // The nested binding is created before the remaining three ids are checked, so it is built
      // even when a later lookup breaks out and the whole bind fails.
      LayoutIsLoadingTvBinding binding_isLoading = LayoutIsLoadingTvBinding.bind(isLoading);

      id = R.id.season_dropdown_container;
      LinearLayout seasonDropdownContainer = ViewBindings.findChildViewById(rootView, id);
      if (seasonDropdownContainer == null) {
        break missingId;
      }

      id = R.id.spinner_seasons;
      Spinner spinnerSeasons = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSeasons == null) {
        break missingId;
      }

      id = R.id.tv_season_title;
      TextView tvSeasonTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSeasonTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new FragmentSeasonTvBinding((ConstraintLayout) rootView, hgvEpisodes,
          binding_isLoading, seasonDropdownContainer, spinnerSeasons, tvSeasonTitle);
    }
    // Reached only by a break; for example, if spinner_seasons is absent, id still holds
    // R.id.spinner_seasons and its resource name goes into the message, while tv_season_title is
    // never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
