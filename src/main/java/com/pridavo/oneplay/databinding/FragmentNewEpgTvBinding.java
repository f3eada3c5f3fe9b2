/*
 * Holds typed, final references to the views of the fragment_new_epg_tv layout, including one
 * ChannelPreviewView custom view, so callers reach them by field instead of by id. Either inflate
 * overload builds the tree and hands it to bind, which finds every required child; the private
 * constructor then stores those children together with the root. Nothing is kept or changed after
 * construction. bind throws if any id is absent or the root is not a LinearLayout, so a returned
 * binding never has a null field.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;
import com.pridavo.oneplay.views.ChannelPreviewView;

public final class FragmentNewEpgTvBinding implements ViewBinding {
  /**
   * Top of the tree given to bind; the cast there requires the layout's root element to be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout categoriesContainer;

  @NonNull
  public final TextView channelName;

  /**
   * Typed as ChannelPreviewView, so the view under this id in the layout must be that class or a
   * subclass; otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ChannelPreviewView channelPreview;

  @NonNull
  public final LinearLayout epgContentContainer;

  @NonNull
  public final FrameLayout epgFragmentContainer;

  @NonNull
  public final LinearLayout liveBrowsePanel;

  @NonNull
  public final Button liveCategories;

  @NonNull
  public final RecyclerView liveChannels;

  @NonNull
  public final TextView liveEmpty;

  @NonNull
  public final Button liveGuideToggle;

  @NonNull
  public final TextView liveHeading;

  @NonNull
  public final LinearLayout liveStage;

  @NonNull
  public final LinearLayout liveToolbar;

  @NonNull
  public final Button liveWatch;

  @NonNull
  public final LinearLayout previewSection;

  @NonNull
  public final TextView programDescription;

  @NonNull
  public final LinearLayout programInfoContainer;

  @NonNull
  public final ProgressBar programProgress;

  @NonNull
  public final TextView programRemainingTime;

  @NonNull
  public final TextView programTime;

  @NonNull
  public final TextView programTitle;

  @NonNull
  public final VerticalGridView vgvCategories;

  /**
   * Called only from bind once every lookup has succeeded. The argument order must match the
   * fields exactly, since many parameters share a type (several LinearLayouts, TextViews and
   * Buttons) and a swap would still compile.
   */
  private FragmentNewEpgTvBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout categoriesContainer, @NonNull TextView channelName,
      @NonNull ChannelPreviewView channelPreview, @NonNull LinearLayout epgContentContainer,
      @NonNull FrameLayout epgFragmentContainer, @NonNull LinearLayout liveBrowsePanel,
      @NonNull Button liveCategories, @NonNull RecyclerView liveChannels, @NonNull TextView liveEmpty,
      @NonNull Button liveGuideToggle, @NonNull TextView liveHeading, @NonNull LinearLayout liveStage,
      @NonNull LinearLayout liveToolbar, @NonNull Button liveWatch,
      @NonNull LinearLayout previewSection, @NonNull TextView programDescription,
      @NonNull LinearLayout programInfoContainer, @NonNull ProgressBar programProgress,
      @NonNull TextView programRemainingTime, @NonNull TextView programTime,
      @NonNull TextView programTitle, @NonNull VerticalGridView vgvCategories) {
    this.rootView = rootView;
    this.categoriesContainer = categoriesContainer;
    this.channelName = channelName;
    this.channelPreview = channelPreview;
    this.epgContentContainer = epgContentContainer;
    this.epgFragmentContainer = epgFragmentContainer;
    this.liveBrowsePanel = liveBrowsePanel;
    this.liveCategories = liveCategories;
    this.liveChannels = liveChannels;
    this.liveEmpty = liveEmpty;
    this.liveGuideToggle = liveGuideToggle;
    this.liveHeading = liveHeading;
    this.liveStage = liveStage;
    this.liveToolbar = liveToolbar;
    this.liveWatch = liveWatch;
    this.previewSection = previewSection;
    this.programDescription = programDescription;
    this.programInfoContainer = programInfoContainer;
    this.programProgress = programProgress;
    this.programRemainingTime = programRemainingTime;
    this.programTime = programTime;
    this.programTitle = programTitle;
    this.vgvCategories = vgvCategories;
  }

  /**
   * Returns the LinearLayout given to bind, narrowing the View return type that ViewBinding
   * declares.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so layout params on the root that need a parent
   * are not applied yet.
   */
  @NonNull
  public static FragmentNewEpgTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewEpgTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params for the root; attaching is always deferred
    // to the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_new_epg_tv, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks ids in declaration order and stops at the first one missing, so only one missing view
   * is reported even if several are absent. It works on any inflated copy of fragment_new_epg_tv.
   */
  @NonNull
  public static FragmentNewEpgTvBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup leaves id on the failing id and jumps past the return; falling out of this
    // block is the only route to the exception below.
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

      id = R.id.epg_content_container;
      LinearLayout epgContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (epgContentContainer == null) {
        break missingId;
      }

      id = R.id.epg_fragment_container;
      FrameLayout epgFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (epgFragmentContainer == null) {
        break missingId;
      }

      id = R.id.live_browse_panel;
      LinearLayout liveBrowsePanel = ViewBindings.findChildViewById(rootView, id);
      if (liveBrowsePanel == null) {
        break missingId;
      }

      id = R.id.live_categories;
      Button liveCategories = ViewBindings.findChildViewById(rootView, id);
      if (liveCategories == null) {
        break missingId;
      }

      id = R.id.live_channels;
      // RecyclerView and VerticalGridView lookups behave like the rest: a view with the id but a
      // different class throws ClassCastException instead of taking the missing-view path.
      RecyclerView liveChannels = ViewBindings.findChildViewById(rootView, id);
      if (liveChannels == null) {
        break missingId;
      }

      id = R.id.live_empty;
      TextView liveEmpty = ViewBindings.findChildViewById(rootView, id);
      if (liveEmpty == null) {
        break missingId;
      }

      id = R.id.live_guide_toggle;
      Button liveGuideToggle = ViewBindings.findChildViewById(rootView, id);
      if (liveGuideToggle == null) {
        break missingId;
      }

      id = R.id.live_heading;
      TextView liveHeading = ViewBindings.findChildViewById(rootView, id);
      if (liveHeading == null) {
        break missingId;
      }

      id = R.id.live_stage;
      LinearLayout liveStage = ViewBindings.findChildViewById(rootView, id);
      if (liveStage == null) {
        break missingId;
      }

      id = R.id.live_toolbar;
      LinearLayout liveToolbar = ViewBindings.findChildViewById(rootView, id);
      if (liveToolbar == null) {
        break missingId;
      }

      id = R.id.live_watch;
      Button liveWatch = ViewBindings.findChildViewById(rootView, id);
      if (liveWatch == null) {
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

      id = R.id.program_remaining_time;
      TextView programRemainingTime = ViewBindings.findChildViewById(rootView, id);
      if (programRemainingTime == null) {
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

      // Reached only when every lookup returned non-null; the cast to LinearLayout can still fail
      // if the root element is another type.
      return new FragmentNewEpgTvBinding((LinearLayout) rootView, categoriesContainer, channelName,
          channelPreview, epgContentContainer, epgFragmentContainer, liveBrowsePanel,
          liveCategories, liveChannels, liveEmpty, liveGuideToggle, liveHeading, liveStage,
          liveToolbar, liveWatch, previewSection, programDescription, programInfoContainer,
          programProgress, programRemainingTime, programTime, programTitle, vgvCategories);
    }
    // For example, with categories_container present but channel_name absent, id is
    // R.id.channel_name and the message ends with a name in the form package:id/channel_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
