/*
 * Binds the item_recording_list layout: a LinearLayout root with an action icon, a channel logo, a
 * progress bar, text views for channel name, recording time and title, and a plain View for a
 * recording dot. inflate produces the tree and hands it to bind. bind tries the seven children in
 * order, stops at the first absent one and throws; only a full set reaches the private
 * constructor. viewRecordingDot is typed as View, so any view class with that id satisfies its
 * lookup.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemRecordingListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivActionIcon;

    @NonNull
    public final ImageView ivChannelLogo;

    @NonNull
    public final ProgressBar progressRecording;

    @NonNull
    public final TextView tvChannelName;

    @NonNull
    public final TextView tvRecordingTime;

    @NonNull
    public final TextView tvRecordingTitle;

    @NonNull
    public final View viewRecordingDot;

    /**
     * Private, and every argument comes from a successful lookup in bind.
     */
    private ItemRecordingListBinding(@NonNull final LinearLayout rootView, @NonNull final ImageView ivActionIcon, @NonNull final ImageView ivChannelLogo, @NonNull final ProgressBar progressRecording, @NonNull final TextView tvChannelName, @NonNull final TextView tvRecordingTime, @NonNull final TextView tvRecordingTitle, @NonNull final View viewRecordingDot) {
        this.rootView = rootView;
        this.ivActionIcon = ivActionIcon;
        this.ivChannelLogo = ivChannelLogo;
        this.progressRecording = progressRecording;
        this.tvChannelName = tvChannelName;
        this.tvRecordingTime = tvRecordingTime;
        this.tvRecordingTitle = tvRecordingTitle;
        this.viewRecordingDot = viewRecordingDot;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemRecordingListBinding inflate(@NonNull final LayoutInflater inflater) {
        // Null parent and no attachment, so the returned root belongs to no container until the
        // caller adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRecordingListBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing false keeps the inflater's result as the LinearLayout root rather than parent. A
        // true attachToParent with a null parent makes addView throw NullPointerException.
        final View root = inflater.inflate(R.layout.item_recording_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRecordingListBinding bind(@NonNull final View rootView) {
        // The checks run iv_action_icon, iv_channel_logo, progress_recording, tv_channel_name,
        // tv_recording_time, tv_recording_title, view_recording_dot. id is reassigned before each,
        // so it always names the current one.
        int id = R.id.iv_action_icon;
        final ImageView ivActionIcon = ViewBindings.findChildViewById(rootView, id);
        if (ivActionIcon != null) {
            id = R.id.iv_channel_logo;
            final ImageView ivChannelLogo = ViewBindings.findChildViewById(rootView, id);
            if (ivChannelLogo != null) {
                id = R.id.progress_recording;
                final ProgressBar progressRecording = ViewBindings.findChildViewById(rootView, id);
                if (progressRecording != null) {
                    id = R.id.tv_channel_name;
                    final TextView tvChannelName = ViewBindings.findChildViewById(rootView, id);
                    if (tvChannelName != null) {
                        id = R.id.tv_recording_time;
                        final TextView tvRecordingTime = ViewBindings.findChildViewById(rootView, id);
                        if (tvRecordingTime != null) {
                            id = R.id.tv_recording_title;
                            final TextView tvRecordingTitle = ViewBindings.findChildViewById(rootView, id);
                            if (tvRecordingTitle != null) {
                                id = R.id.view_recording_dot;
                                // This is the last lookup. Only when it also succeeds does the
                                // code reach the constructor, where the root cast throws
                                // ClassCastException for a root that is not a LinearLayout.
                                final View viewRecordingDot = ViewBindings.findChildViewById(rootView, id);
                                if (viewRecordingDot != null) {
                                    return new ItemRecordingListBinding((LinearLayout) rootView, ivActionIcon, ivChannelLogo, progressRecording, tvChannelName, tvRecordingTime, tvRecordingTitle, viewRecordingDot);
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, a layout with every child but view_recording_dot passes six checks and
        // fails here, with that id's resource name in the message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
