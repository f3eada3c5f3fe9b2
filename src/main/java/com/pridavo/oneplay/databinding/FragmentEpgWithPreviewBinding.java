/*
 * Binds fragment_epg_with_preview: a LinearLayout root with thirteen children, typed as four
 * LinearLayouts, four TextViews, a FrameLayout, a ProgressBar, a VerticalGridView, a
 * ChannelPreviewView and a plain View. Both inflate overloads create the view tree and hand its
 * root to bind. bind resolves the thirteen ids in the alphabetical order of their names and
 * constructs the binding only when none is missing. The public fields are final and never null, so
 * their references stay fixed for the binding's lifetime.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;
import com.pridavo.oneplay.views.ChannelPreviewView;

public final class FragmentEpgWithPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout categoriesContainer;

  @NonNull
  public final TextView channelName;

  /**
   * The layout must declare ChannelPreviewView, or a subclass, under channel_preview. Otherwise
   * the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ChannelPreviewView channelPreview;

  @NonNull
  public final FrameLayout epgContainer;

  @NonNull
  public final LinearLayout epgContentContainer;

  /**
   * Typed as plain View, so a view of any class under focus_catcher satisfies the lookup, and no
   * cast can fail for it.
   */
  @NonNull
  public final View focusCatcher;

  @NonNull
  public final LinearLayout previewSection;

  @NonNull
  public final TextView programDescription;

  @NonNull
  public final LinearLayout programInfoContainer;

  @NonNull
  public final ProgressBar programProgress;

  @NonNull
  public final TextView programTime;

  @NonNull
  public final TextView programTitle;

  @NonNull
  public final VerticalGridView vgvCategories;

  /**
   * Arguments come in the same order as the fields. None can be null, because bind breaks out
   * before this call if any lookup fails.
   */
  private FragmentEpgWithPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout categoriesContainer, @NonNull TextView channelName,
      @NonNull ChannelPreviewView channelPreview, @NonNull FrameLayout epgContainer,
      @NonNull LinearLayout epgContentContainer, @NonNull View focusCatcher,
      @NonNull LinearLayout previewSection, @NonNull TextView programDescription,
      @NonNull LinearLayout programInfoContainer, @NonNull ProgressBar programProgress,
      @NonNull TextView programTime, @NonNull TextView programTitle,
      @NonNull VerticalGridView vgvCategories) {
    this.rootView = rootView;
    this.categoriesContainer = categoriesContainer;
    this.channelName = channelName;
    this.channelPreview = channelPreview;
    this.epgContainer = epgContainer;
    this.epgContentContainer = epgContentContainer;
    this.focusCatcher = focusCatcher;
    this.previewSection = previewSection;
    this.programDescription = programDescription;
    this.programInfoContainer = programInfoContainer;
    this.programProgress = programProgress;
    this.programTime = programTime;
    this.programTitle = programTitle;
    this.vgvCategories = vgvCategories;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEpgWithPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params to the inflated root. Attaching is left to the explicit
   * addView below, which throws NullPointerException when attachToParent is true and parent is
   * null.
   */
  @NonNull
  public static FragmentEpgWithPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_epg_with_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEpgWithPreviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Labelled block: any failed lookup jumps past the constructor call to the error path with one
    // break, sharing a single throw site.
    missingId: {
      id = R.id.categories_container;
      LinearLayout categoriesContainer = ViewBindings.findChildViewById(rootView, id);
      if (categoriesContainer == null) {
        break missingId;
      }

      id = R.id.channel_name;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.channel_preview;
      ChannelPreviewView channelPreview = ViewBindings.findChildViewById(rootView, id);
      if (channelPreview == null) {
        break missingId;
      }

      id = R.id.epg_container;
      FrameLayout epgContainer = ViewBindings.findChildViewById(rootView, id);
      if (epgContainer == null) {
        break missingId;
      }

      id = R.id.epg_content_container;
      LinearLayout epgContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (epgContentContainer == null) {
        break missingId;
      }

      id = R.id.focus_catcher;
      View focusCatcher = ViewBindings.findChildViewById(rootView, id);
      if (focusCatcher == null) {
        break missingId;
      }

      id = R.id.preview_section;
      LinearLayout previewSection = ViewBindings.findChildViewById(rootView, id);
      if (previewSection == null) {
        break missingId;
      }

      id = R.id.program_description;
      TextView programDescription = ViewBindings.findChildViewById(rootView, id);
      if (programDescription == null) {
        break missingId;
      }

      id = R.id.program_info_container;
      LinearLayout programInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (programInfoContainer == null) {
        break missingId;
      }

      id = R.id.program_progress;
      ProgressBar programProgress = ViewBindings.findChildViewById(rootView, id);
      if (programProgress == null) {
        break missingId;
      }

      id = R.id.program_time;
      TextView programTime = ViewBindings.findChildViewById(rootView, id);
      if (programTime == null) {
        break missingId;
      }

      id = R.id.program_title;
      TextView programTitle = ViewBindings.findChildViewById(rootView, id);
      if (programTitle == null) {
        break missingId;
      }

      id = R.id.vgv_categories;
      VerticalGridView vgvCategories = ViewBindings.findChildViewById(rootView, id);
      if (vgvCategories == null) {
        break missingId;
      }

      // bind accepts any View, so a root that is not a LinearLayout throws ClassCastException
      // here, after all thirteen lookups have passed.
      return new FragmentEpgWithPreviewBinding((LinearLayout) rootView, categoriesContainer,
          channelName, channelPreview, epgContainer, epgContentContainer, focusCatcher,
          previewSection, programDescription, programInfoContainer, programProgress, programTime,
          programTitle, vgvCategories);
    }
    // Example: if only program_progress is absent, the first nine lookups pass and id is set to
    // R.id.program_progress. The break then leaves program_time, program_title and vgv_categories
    // unchecked, and the message names program_progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
