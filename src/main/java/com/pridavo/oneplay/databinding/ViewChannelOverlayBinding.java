/*
 * Binds the view tree of the view_channel_overlay layout to typed fields, so callers reach its
 * header, channel, date, program and info views without their own lookups. Either inflate overload
 * builds the tree and passes it to bind, which looks up each required id under the root in a fixed
 * order. bind then either hands all the views to the private constructor or throws naming the
 * first id it failed to find. Every field is final and set once, so a binding reflects only the
 * tree it was built from; inflating again yields a new tree and a new binding.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

/**
 * Instances come only from bind, since the constructor is private; the static inflate overloads
 * are the usual entry points.
 */
public final class ViewChannelOverlayBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; it is the same object as channelOverlayRoot,
   * since bind casts the one passed view to FrameLayout for both.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout channelHeader;

  @NonNull
  public final ImageView channelHeaderLogo;

  /**
   * The Stage2 views are separate views with their own ids next to the plain channel header views,
   * so setting one does not update its twin.
   */
  @NonNull
  public final ImageView channelHeaderLogoStage2;

  @NonNull
  public final TextView channelHeaderName;

  @NonNull
  public final TextView channelHeaderNameStage2;

  @NonNull
  public final LinearLayout channelHeaderStage2;

  @NonNull
  public final TextView channelHeaderSubtitle;

  @NonNull
  public final TextView channelHeaderSubtitleStage2;

  /**
   * Not a child lookup: bind stores the root view itself here, so changes made through this field
   * act on the whole overlay.
   */
  @NonNull
  public final FrameLayout channelOverlayRoot;

  @NonNull
  public final LinearLayout channelsContainer;

  @NonNull
  public final TextView channelsHeader;

  @NonNull
  public final VerticalGridView channelsList;

  @NonNull
  public final FrameLayout channelsListContainer;

  @NonNull
  public final ProgressBar channelsLoading;

  @NonNull
  public final LinearLayout datesContainer;

  @NonNull
  public final VerticalGridView datesList;

  @NonNull
  public final LinearLayout infoCard;

  @NonNull
  public final ImageView infoCatchupIcon;

  @NonNull
  public final FrameLayout infoContainer;

  @NonNull
  public final TextView infoDescription;

  @NonNull
  public final TextView infoDuration;

  @NonNull
  public final ProgressBar infoProgress;

  @NonNull
  public final TextView infoTime;

  @NonNull
  public final TextView infoTitle;

  @NonNull
  public final LinearLayout programsContainer;

  @NonNull
  public final TextView programsEmpty;

  @NonNull
  public final VerticalGridView programsList;

  @NonNull
  public final ProgressBar programsLoading;

  /**
   * Only bind calls this, after every lookup has succeeded, so each argument is non-null by the
   * time it is stored.
   */
  private ViewChannelOverlayBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout channelHeader, @NonNull ImageView channelHeaderLogo,
      @NonNull ImageView channelHeaderLogoStage2, @NonNull TextView channelHeaderName,
      @NonNull TextView channelHeaderNameStage2, @NonNull LinearLayout channelHeaderStage2,
      @NonNull TextView channelHeaderSubtitle, @NonNull TextView channelHeaderSubtitleStage2,
      @NonNull FrameLayout channelOverlayRoot, @NonNull LinearLayout channelsContainer,
      @NonNull TextView channelsHeader, @NonNull VerticalGridView channelsList,
      @NonNull FrameLayout channelsListContainer, @NonNull ProgressBar channelsLoading,
      @NonNull LinearLayout datesContainer, @NonNull VerticalGridView datesList,
      @NonNull LinearLayout infoCard, @NonNull ImageView infoCatchupIcon,
      @NonNull FrameLayout infoContainer, @NonNull TextView infoDescription,
      @NonNull TextView infoDuration, @NonNull ProgressBar infoProgress,
      @NonNull TextView infoTime, @NonNull TextView infoTitle,
      @NonNull LinearLayout programsContainer, @NonNull TextView programsEmpty,
      @NonNull VerticalGridView programsList, @NonNull ProgressBar programsLoading) {
    this.rootView = rootView;
    this.channelHeader = channelHeader;
    this.channelHeaderLogo = channelHeaderLogo;
    this.channelHeaderLogoStage2 = channelHeaderLogoStage2;
    this.channelHeaderName = channelHeaderName;
    this.channelHeaderNameStage2 = channelHeaderNameStage2;
    this.channelHeaderStage2 = channelHeaderStage2;
    this.channelHeaderSubtitle = channelHeaderSubtitle;
    this.channelHeaderSubtitleStage2 = channelHeaderSubtitleStage2;
    this.channelOverlayRoot = channelOverlayRoot;
    this.channelsContainer = channelsContainer;
    this.channelsHeader = channelsHeader;
    this.channelsList = channelsList;
    this.channelsListContainer = channelsListContainer;
    this.channelsLoading = channelsLoading;
    this.datesContainer = datesContainer;
    this.datesList = datesList;
    this.infoCard = infoCard;
    this.infoCatchupIcon = infoCatchupIcon;
    this.infoContainer = infoContainer;
    this.infoDescription = infoDescription;
    this.infoDuration = infoDuration;
    this.infoProgress = infoProgress;
    this.infoTime = infoTime;
    this.infoTitle = infoTitle;
    this.programsContainer = programsContainer;
    this.programsEmpty = programsEmpty;
    this.programsList = programsList;
    this.programsLoading = programsLoading;
  }

  /**
   * Returns the narrowed FrameLayout type rather than View, which the ViewBinding interface allows
   * through a covariant return.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and the tree is
   * left detached; the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static ViewChannelOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewChannelOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, while parent is still passed so the root receives
    // layout params suited to that container; attaching is done separately below.
    View root = inflater.inflate(R.layout.view_channel_overlay, parent, false);
    // attachToParent set to true needs a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a required id is missing and bind throws, the root stays
    // added to parent.
    return bind(root);
  }

  /**
   * Looks up 27 ids under rootView one by one in the order written and stops at the first lookup
   * that returns null; rootView must also be a FrameLayout, or the casts throw ClassCastException.
   */
  @NonNull
  public static ViewChannelOverlayBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a failed lookup can be reported by name.
    int id;
    // Each failed lookup breaks out of this block to the error path below; only the return at its
    // end leaves the method normally, so code after the block runs only on a miss.
    missingId: {
      id = R.id.channel_header;
      // findChildViewById is generic in its return type, so a view that has this id but is not a
      // LinearLayout fails with ClassCastException here rather than returning null.
      LinearLayout channelHeader = ViewBindings.findChildViewById(rootView, id);
      if (channelHeader == null) {
        break missingId;
      }

      id = R.id.channel_header_logo;
      ImageView channelHeaderLogo = ViewBindings.findChildViewById(rootView, id);
      if (channelHeaderLogo == null) {
        break missingId;
      }

      id = R.id.channel_header_logo_stage2;
      ImageView channelHeaderLogoStage2 = ViewBindings.findChildViewById(rootView, id);
      if (channelHeaderLogoStage2 == null) {
        break missingId;
      }

      id = R.id.channel_header_name;
      TextView channelHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (channelHeaderName == null) {
        break missingId;
      }

      id = R.id.channel_header_name_stage2;
      TextView channelHeaderNameStage2 = ViewBindings.findChildViewById(rootView, id);
      if (channelHeaderNameStage2 == null) {
        break missingId;
      }

      id = R.id.channel_header_stage2;
      LinearLayout channelHeaderStage2 = ViewBindings.findChildViewById(rootView, id);
      if (channelHeaderStage2 == null) {
        break missingId;
      }

      id = R.id.channel_header_subtitle;
      TextView channelHeaderSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (channelHeaderSubtitle == null) {
        break missingId;
      }

      id = R.id.channel_header_subtitle_stage2;
      TextView channelHeaderSubtitleStage2 = ViewBindings.findChildViewById(rootView, id);
      if (channelHeaderSubtitleStage2 == null) {
        break missingId;
      }

      // The root itself doubles as channelOverlayRoot; this cast sits between lookups, so a root
      // of another type throws ClassCastException only once the first eight lookups have passed.
      FrameLayout channelOverlayRoot = (FrameLayout) rootView;

      id = R.id.channels_container;
      LinearLayout channelsContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelsContainer == null) {
        break missingId;
      }

      id = R.id.channels_header;
      TextView channelsHeader = ViewBindings.findChildViewById(rootView, id);
      if (channelsHeader == null) {
        break missingId;
      }

      id = R.id.channels_list;
      VerticalGridView channelsList = ViewBindings.findChildViewById(rootView, id);
      if (channelsList == null) {
        break missingId;
      }

      id = R.id.channels_list_container;
      FrameLayout channelsListContainer = ViewBindings.findChildViewById(rootView, id);
      if (channelsListContainer == null) {
        break missingId;
      }

      id = R.id.channels_loading;
      ProgressBar channelsLoading = ViewBindings.findChildViewById(rootView, id);
      if (channelsLoading == null) {
        break missingId;
      }

      id = R.id.dates_container;
      LinearLayout datesContainer = ViewBindings.findChildViewById(rootView, id);
      if (datesContainer == null) {
        break missingId;
      }

      id = R.id.dates_list;
      VerticalGridView datesList = ViewBindings.findChildViewById(rootView, id);
      if (datesList == null) {
        break missingId;
      }

      id = R.id.info_card;
      LinearLayout infoCard = ViewBindings.findChildViewById(rootView, id);
      if (infoCard == null) {
        break missingId;
      }

      id = R.id.info_catchup_icon;
      ImageView infoCatchupIcon = ViewBindings.findChildViewById(rootView, id);
      if (infoCatchupIcon == null) {
        break missingId;
      }

      id = R.id.info_container;
      FrameLayout infoContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      id = R.id.info_description;
      TextView infoDescription = ViewBindings.findChildViewById(rootView, id);
      if (infoDescription == null) {
        break missingId;
      }

      id = R.id.info_duration;
      TextView infoDuration = ViewBindings.findChildViewById(rootView, id);
      if (infoDuration == null) {
        break missingId;
      }

      id = R.id.info_progress;
      ProgressBar infoProgress = ViewBindings.findChildViewById(rootView, id);
      if (infoProgress == null) {
        break missingId;
      }

      id = R.id.info_time;
      TextView infoTime = ViewBindings.findChildViewById(rootView, id);
      if (infoTime == null) {
        break missingId;
      }

      id = R.id.info_title;
      TextView infoTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoTitle == null) {
        break missingId;
      }

      id = R.id.programs_container;
      LinearLayout programsContainer = ViewBindings.findChildViewById(rootView, id);
      if (programsContainer == null) {
        break missingId;
      }

      id = R.id.programs_empty;
      TextView programsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (programsEmpty == null) {
        break missingId;
      }

      id = R.id.programs_list;
      VerticalGridView programsList = ViewBindings.findChildViewById(rootView, id);
      if (programsList == null) {
        break missingId;
      }

      id = R.id.programs_loading;
      ProgressBar programsLoading = ViewBindings.findChildViewById(rootView, id);
      if (programsLoading == null) {
        break missingId;
      }

      return new ViewChannelOverlayBinding((FrameLayout) rootView, channelHeader,
          channelHeaderLogo, channelHeaderLogoStage2, channelHeaderName, channelHeaderNameStage2,
          channelHeaderStage2, channelHeaderSubtitle, channelHeaderSubtitleStage2,
          channelOverlayRoot, channelsContainer, channelsHeader, channelsList,
          channelsListContainer, channelsLoading, datesContainer, datesList, infoCard,
          infoCatchupIcon, infoContainer, infoDescription, infoDuration, infoProgress, infoTime,
          infoTitle, programsContainer, programsEmpty, programsList, programsLoading);
    }
    // Reached only via break, with id naming the failed lookup; getResourceName gives a full name
    // of the form package:id/entry, for example ending in id/dates_list when that lookup found
    // nothing.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported: if info_title and programs_list were both absent, the
    // message names info_title, since that lookup runs earlier.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
