/*
 * Binds the view_provider_sync_progress_tv layout to typed references. The inflate overloads
 * create the view tree and pass it to bind. bind looks up each of ten required children by id and
 * builds a holder whose root is a ScrollView. A missing child stops construction with a
 * NullPointerException that names the first absent id, so a binding that is returned has every
 * field set. The instance keeps no other state, and its references cannot change after
 * construction.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ViewProviderSyncProgressTvBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field is final and is assigned once in the constructor from a view that bind
   * found, so none is null on a returned binding.
   */
  @NonNull
  public final ProgressBar syncActivity;

  @NonNull
  public final Button syncBack;

  @NonNull
  public final TextView syncCounts;

  @NonNull
  public final Button syncDone;

  @NonNull
  public final TextView syncElapsed;

  @NonNull
  public final TextView syncLibraryHint;

  @NonNull
  public final LinearLayout syncProgressPanel;

  @NonNull
  public final LinearLayout syncResultActions;

  @NonNull
  public final Button syncRetry;

  @NonNull
  public final TextView syncStage;

  /**
   * Private, so instances come only from bind, which has already found every argument in the
   * layout before calling here.
   */
  private ViewProviderSyncProgressTvBinding(@NonNull ScrollView rootView,
      @NonNull ProgressBar syncActivity, @NonNull Button syncBack, @NonNull TextView syncCounts,
      @NonNull Button syncDone, @NonNull TextView syncElapsed, @NonNull TextView syncLibraryHint,
      @NonNull LinearLayout syncProgressPanel, @NonNull LinearLayout syncResultActions,
      @NonNull Button syncRetry, @NonNull TextView syncStage) {
    this.rootView = rootView;
    this.syncActivity = syncActivity;
    this.syncBack = syncBack;
    this.syncCounts = syncCounts;
    this.syncDone = syncDone;
    this.syncElapsed = syncElapsed;
    this.syncLibraryHint = syncLibraryHint;
    this.syncProgressPanel = syncProgressPanel;
    this.syncResultActions = syncResultActions;
    this.syncRetry = syncRetry;
    this.syncStage = syncStage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProviderSyncProgressTvBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is inflated with no container, so it gets
    // no layout params from a parent and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProviderSyncProgressTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching is requested. The parent is still
    // passed so the root's layout attributes are resolved against it. Adding the root with addView
    // afterwards keeps inflate returning the root rather than the parent. parent must be non-null
    // when attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.view_provider_sync_progress_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so if a required child is missing it throws even though the root
    // has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ViewProviderSyncProgressTvBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it still names the child that was not
    // found, and the error message below reports that id.
    int id;
    // Lookups run in field order, and each break leaves this labeled block at the first missing
    // view, skipping the remaining lookups and the constructor.
    missingId: {
      id = R.id.sync_activity;
      // findChildViewById searches the views below rootView and returns null when none has this
      // id.
      ProgressBar syncActivity = ViewBindings.findChildViewById(rootView, id);
      if (syncActivity == null) {
        break missingId;
      }

      id = R.id.sync_back;
      Button syncBack = ViewBindings.findChildViewById(rootView, id);
      if (syncBack == null) {
        break missingId;
      }

      id = R.id.sync_counts;
      TextView syncCounts = ViewBindings.findChildViewById(rootView, id);
      if (syncCounts == null) {
        break missingId;
      }

      id = R.id.sync_done;
      Button syncDone = ViewBindings.findChildViewById(rootView, id);
      if (syncDone == null) {
        break missingId;
      }

      id = R.id.sync_elapsed;
      TextView syncElapsed = ViewBindings.findChildViewById(rootView, id);
      if (syncElapsed == null) {
        break missingId;
      }

      id = R.id.sync_library_hint;
      TextView syncLibraryHint = ViewBindings.findChildViewById(rootView, id);
      if (syncLibraryHint == null) {
        break missingId;
      }

      id = R.id.sync_progress_panel;
      LinearLayout syncProgressPanel = ViewBindings.findChildViewById(rootView, id);
      if (syncProgressPanel == null) {
        break missingId;
      }

      id = R.id.sync_result_actions;
      LinearLayout syncResultActions = ViewBindings.findChildViewById(rootView, id);
      if (syncResultActions == null) {
        break missingId;
      }

      id = R.id.sync_retry;
      Button syncRetry = ViewBindings.findChildViewById(rootView, id);
      if (syncRetry == null) {
        break missingId;
      }

      id = R.id.sync_stage;
      TextView syncStage = ViewBindings.findChildViewById(rootView, id);
      if (syncStage == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ScrollView; any other root type fails here
      // with ClassCastException, after all ten children were found.
      return new ViewProviderSyncProgressTvBinding((ScrollView) rootView, syncActivity, syncBack,
          syncCounts, syncDone, syncElapsed, syncLibraryHint, syncProgressPanel, syncResultActions,
          syncRetry, syncStage);
    }
    // Reached only through a break. For example, if sync_retry is absent, id equals
    // R.id.sync_retry and the message ends with that id's full resource name in package:type/entry
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
