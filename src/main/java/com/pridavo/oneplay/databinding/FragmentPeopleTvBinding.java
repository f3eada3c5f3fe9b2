/*
 * Inflates or wraps the fragment_people_tv layout and holds typed references to its barriers,
 * groups, image, text views, two filmography lists and a nested loading-layout binding. Callers
 * either call inflate, which builds the view tree from the layout resource and hands it to bind,
 * or call bind directly on a tree that already exists. bind resolves each required view by ID in a
 * fixed order and only then builds the object through the private constructor, so every field of a
 * returned binding is non-null. One missing view aborts the whole bind with a NullPointerException
 * naming that view's resource.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class FragmentPeopleTvBinding implements ViewBinding {
  /**
   * The ConstraintLayout that bind was given, exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier bPeopleBirthday;

  @NonNull
  public final Barrier bPeopleDeathday;

  @NonNull
  public final Barrier barrier1;

  /**
   * A ConstraintLayout Group sets the visibility of all the views it references in one call, so
   * toggling these groups shows or hides related views together.
   */
  @NonNull
  public final Group gPeopleBirthday;

  @NonNull
  public final Group gPeopleBirthplace;

  @NonNull
  public final Group gPeopleDeathday;

  /**
   * Held as a binding rather than a raw View: bind finds the view under is_loading and passes it
   * to LayoutIsLoadingTvBinding.bind, so the loading layout's views are reached through this
   * object.
   */
  @NonNull
  public final LayoutIsLoadingTvBinding isLoading;

  @NonNull
  public final ImageView ivPeopleImage;

  /**
   * Both filmography lists, this RecyclerView and the VerticalGridView below, are required; bind
   * fails if either ID is absent from the layout.
   */
  @NonNull
  public final RecyclerView rvPeopleFilmographyMobile;

  @NonNull
  public final TextView tvPeopleBirthday;

  @NonNull
  public final TextView tvPeopleBirthdayLabel;

  @NonNull
  public final TextView tvPeopleBirthplace;

  @NonNull
  public final TextView tvPeopleBirthplaceLabel;

  @NonNull
  public final TextView tvPeopleDeathday;

  @NonNull
  public final TextView tvPeopleDeathdayLabel;

  @NonNull
  public final TextView tvPeopleName;

  @NonNull
  public final VerticalGridView vgvPeopleFilmography;

  /**
   * Private, so the only way to get an instance is through bind (directly or via inflate), which
   * passes each argument only after its null check succeeds.
   */
  private FragmentPeopleTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier bPeopleBirthday, @NonNull Barrier bPeopleDeathday,
      @NonNull Barrier barrier1, @NonNull Group gPeopleBirthday, @NonNull Group gPeopleBirthplace,
      @NonNull Group gPeopleDeathday, @NonNull LayoutIsLoadingTvBinding isLoading,
      @NonNull ImageView ivPeopleImage, @NonNull RecyclerView rvPeopleFilmographyMobile,
      @NonNull TextView tvPeopleBirthday, @NonNull TextView tvPeopleBirthdayLabel,
      @NonNull TextView tvPeopleBirthplace, @NonNull TextView tvPeopleBirthplaceLabel,
      @NonNull TextView tvPeopleDeathday, @NonNull TextView tvPeopleDeathdayLabel,
      @NonNull TextView tvPeopleName, @NonNull VerticalGridView vgvPeopleFilmography) {
    this.rootView = rootView;
    this.bPeopleBirthday = bPeopleBirthday;
    this.bPeopleDeathday = bPeopleDeathday;
    this.barrier1 = barrier1;
    this.gPeopleBirthday = gPeopleBirthday;
    this.gPeopleBirthplace = gPeopleBirthplace;
    this.gPeopleDeathday = gPeopleDeathday;
    this.isLoading = isLoading;
    this.ivPeopleImage = ivPeopleImage;
    this.rvPeopleFilmographyMobile = rvPeopleFilmographyMobile;
    this.tvPeopleBirthday = tvPeopleBirthday;
    this.tvPeopleBirthdayLabel = tvPeopleBirthdayLabel;
    this.tvPeopleBirthplace = tvPeopleBirthplace;
    this.tvPeopleBirthplaceLabel = tvPeopleBirthplaceLabel;
    this.tvPeopleDeathday = tvPeopleDeathday;
    this.tvPeopleDeathdayLabel = tvPeopleDeathdayLabel;
    this.tvPeopleName = tvPeopleName;
    this.vgvPeopleFilmography = vgvPeopleFilmography;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPeopleTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPeopleTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the parent only supplies layout params; the root is
    // added by hand below when asked.
    View root = inflater.inflate(R.layout.fragment_people_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPeopleTvBinding bind(@NonNull View rootView) {
    // Each lookup leaves its ID in "id" and breaks out when the view is missing.
    int id;
    // Every failed check breaks out of this labeled block and skips the return, so only a full set
    // of lookups reaches the constructor. Example: if b_people_birthday exists but
    // b_people_deathday does not, id holds R.id.b_people_deathday when the break runs, and that is
    // the ID reported below; later views are never looked up.
    missingId: {
      id = R.id.b_people_birthday;
      Barrier bPeopleBirthday = ViewBindings.findChildViewById(rootView, id);
      if (bPeopleBirthday == null) {
        break missingId;
      }

      id = R.id.b_people_deathday;
      Barrier bPeopleDeathday = ViewBindings.findChildViewById(rootView, id);
      if (bPeopleDeathday == null) {
        break missingId;
      }

      id = R.id.barrier1;
      Barrier barrier1 = ViewBindings.findChildViewById(rootView, id);
      if (barrier1 == null) {
        break missingId;
      }

      id = R.id.g_people_birthday;
      Group gPeopleBirthday = ViewBindings.findChildViewById(rootView, id);
      if (gPeopleBirthday == null) {
        break missingId;
      }

      id = R.id.g_people_birthplace;
      Group gPeopleBirthplace = ViewBindings.findChildViewById(rootView, id);
      if (gPeopleBirthplace == null) {
        break missingId;
      }

      id = R.id.g_people_deathday;
      Group gPeopleDeathday = ViewBindings.findChildViewById(rootView, id);
      if (gPeopleDeathday == null) {
        break missingId;
      }

      id = R.id.is_loading;
      // Found as a plain View because it is wrapped in its own binding on the next step.
      View isLoading = ViewBindings.findChildViewById(rootView, id);
      if (isLoading == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so any exception it throws propagates
      // ahead of checks on later views in this layout.
      LayoutIsLoadingTvBinding binding_isLoading = LayoutIsLoadingTvBinding.bind(isLoading);

      id = R.id.iv_people_image;
      ImageView ivPeopleImage = ViewBindings.findChildViewById(rootView, id);
      if (ivPeopleImage == null) {
        break missingId;
      }

      id = R.id.rv_people_filmography_mobile;
      RecyclerView rvPeopleFilmographyMobile = ViewBindings.findChildViewById(rootView, id);
      if (rvPeopleFilmographyMobile == null) {
        break missingId;
      }

      id = R.id.tv_people_birthday;
      TextView tvPeopleBirthday = ViewBindings.findChildViewById(rootView, id);
      if (tvPeopleBirthday == null) {
        break missingId;
      }

      id = R.id.tv_people_birthday_label;
      TextView tvPeopleBirthdayLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPeopleBirthdayLabel == null) {
        break missingId;
      }

      id = R.id.tv_people_birthplace;
      TextView tvPeopleBirthplace = ViewBindings.findChildViewById(rootView, id);
      if (tvPeopleBirthplace == null) {
        break missingId;
      }

      id = R.id.tv_people_birthplace_label;
      TextView tvPeopleBirthplaceLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPeopleBirthplaceLabel == null) {
        break missingId;
      }

      id = R.id.tv_people_deathday;
      TextView tvPeopleDeathday = ViewBindings.findChildViewById(rootView, id);
      if (tvPeopleDeathday == null) {
        break missingId;
      }

      id = R.id.tv_people_deathday_label;
      TextView tvPeopleDeathdayLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPeopleDeathdayLabel == null) {
        break missingId;
      }

      id = R.id.tv_people_name;
      TextView tvPeopleName = ViewBindings.findChildViewById(rootView, id);
      if (tvPeopleName == null) {
        break missingId;
      }

      id = R.id.vgv_people_filmography;
      VerticalGridView vgvPeopleFilmography = ViewBindings.findChildViewById(rootView, id);
      if (vgvPeopleFilmography == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout, even when
      // every child view was found.
      return new FragmentPeopleTvBinding((ConstraintLayout) rootView, bPeopleBirthday,
          bPeopleDeathday, barrier1, gPeopleBirthday, gPeopleBirthplace, gPeopleDeathday,
          binding_isLoading, ivPeopleImage, rvPeopleFilmographyMobile, tvPeopleBirthday,
          tvPeopleBirthdayLabel, tvPeopleBirthplace, tvPeopleBirthplaceLabel, tvPeopleDeathday,
          tvPeopleDeathdayLabel, tvPeopleName, vgvPeopleFilmography);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its full name of the
    // form package:id/entry, ending in id/b_people_deathday in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
