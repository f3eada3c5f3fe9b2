/*
 * Binds the views of the fragment_recordings_tv layout to typed fields so callers reach them
 * without repeated id lookups. Either inflate overload produces the view tree and hands it to
 * bind, which resolves fourteen child ids in a fixed order and only then calls the private
 * constructor. A missing id stops the lookups and raises a NullPointerException naming that id, so
 * no instance is produced with a null field. Once built, the object only holds references, and
 * getRoot returns the FrameLayout at the top of the tree.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class FragmentRecordingsTvBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout categoriesContainer;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final LinearLayout detailCard;

  @NonNull
  public final FrameLayout detailPanel;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final ImageView ivSettings;

  @NonNull
  public final LinearLayout recordingsContainer;

  @NonNull
  public final TextView tvDetailDatetime;

  @NonNull
  public final TextView tvDetailDescription;

  @NonNull
  public final TextView tvDetailTitle;

  @NonNull
  public final TextView tvPageTitle;

  @NonNull
  public final TextView tvProviderName;

  /**
   * Held as the leanback VerticalGridView type, so the layout element with this id must be that
   * class or a subclass; otherwise the assignment in bind fails with ClassCastException instead of
   * returning null.
   */
  @NonNull
  public final VerticalGridView vgvCategories;

  @NonNull
  public final VerticalGridView vgvRecordings;

  /**
   * Only bind calls this, after every lookup has succeeded, so each argument is non-null; the
   * fields are final and are never reassigned afterward.
   */
  private FragmentRecordingsTvBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout categoriesContainer, @NonNull LinearLayout contentContainer,
      @NonNull LinearLayout detailCard, @NonNull FrameLayout detailPanel,
      @NonNull LinearLayout emptyState, @NonNull ImageView ivSettings,
      @NonNull LinearLayout recordingsContainer, @NonNull TextView tvDetailDatetime,
      @NonNull TextView tvDetailDescription, @NonNull TextView tvDetailTitle,
      @NonNull TextView tvPageTitle, @NonNull TextView tvProviderName,
      @NonNull VerticalGridView vgvCategories, @NonNull VerticalGridView vgvRecordings) {
    this.rootView = rootView;
    this.categoriesContainer = categoriesContainer;
    this.contentContainer = contentContainer;
    this.detailCard = detailCard;
    this.detailPanel = detailPanel;
    this.emptyState = emptyState;
    this.ivSettings = ivSettings;
    this.recordingsContainer = recordingsContainer;
    this.tvDetailDatetime = tvDetailDatetime;
    this.tvDetailDescription = tvDetailDescription;
    this.tvDetailTitle = tvDetailTitle;
    this.tvPageTitle = tvPageTitle;
    this.tvProviderName = tvProviderName;
    this.vgvCategories = vgvCategories;
    this.vgvRecordings = vgvRecordings;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecordingsTvBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached, leaving
    // the caller to place getRoot somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordingsTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attaching is wanted, so the inflater only uses parent to build the
    // root's layout params; the add happens explicitly below, and bind then runs on the same root
    // either way.
    View root = inflater.inflate(R.layout.fragment_recordings_tv, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent; with a null parent this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordingsTvBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    missingId: {
      // Each id is stored before its lookup so that, on break, id holds exactly the one that
      // failed. For example, if categories_container and content_container resolve but detail_card
      // does not, the block exits with id equal to R.id.detail_card and the eleven ids after it
      // are never searched.
      id = R.id.categories_container;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null when nothing matches; its generic result is cast to the declared type at this
      // assignment.
      LinearLayout categoriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoriesContainer == null) {
        break missingId;
      }

      id = R.id.content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.detail_card;
      LinearLayout detailCard = ViewBindings.findChildViewById(rootView, id);
      if (detailCard == null) {
        break missingId;
      }

      id = R.id.detail_panel;
      FrameLayout detailPanel = ViewBindings.findChildViewById(rootView, id);
      if (detailPanel == null) {
        break missingId;
      }

      id = R.id.empty_state;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.iv_settings;
      ImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivSettings == null) {
        break missingId;
      }

      id = R.id.recordings_container;
      LinearLayout recordingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordingsContainer == null) {
        break missingId;
      }

      id = R.id.tv_detail_datetime;
      TextView tvDetailDatetime = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailDatetime == null) {
        break missingId;
      }

      id = R.id.tv_detail_description;
      TextView tvDetailDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailDescription == null) {
        break missingId;
      }

      id = R.id.tv_detail_title;
      TextView tvDetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailTitle == null) {
        break missingId;
      }

      id = R.id.tv_page_title;
      TextView tvPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPageTitle == null) {
        break missingId;
      }

      id = R.id.tv_provider_name;
      TextView tvProviderName = ViewBindings.findChildViewById(rootView, id);
      if (tvProviderName == null) {
        break missingId;
      }

      id = R.id.vgv_categories;
      VerticalGridView vgvCategories = ViewBindings.findChildViewById(rootView, id);
      if (vgvCategories == null) {
        break missingId;
      }

      id = R.id.vgv_recordings;
      VerticalGridView vgvRecordings = ViewBindings.findChildViewById(rootView, id);
      if (vgvRecordings == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so binding a tree whose top view is another class throws
      // ClassCastException even when every child id was found.
      return new FragmentRecordingsTvBinding((FrameLayout) rootView, categoriesContainer,
          contentContainer, detailCard, detailPanel, emptyState, ivSettings, recordingsContainer,
          tvDetailDatetime, tvDetailDescription, tvDetailTitle, tvPageTitle, tvProviderName,
          vgvCategories, vgvRecordings);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package-qualified name, one ending in id/detail_card in the example above, so the message
    // points at the layout entry that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
