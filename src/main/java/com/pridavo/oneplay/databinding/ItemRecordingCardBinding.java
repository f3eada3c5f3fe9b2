/*
 * Binds the item_recording_card layout: a CardView root holding a progress bar and text views for
 * status icon, subtitle, time and title. Either inflate overload builds the tree and returns
 * bind's result. bind checks the five children in a fixed order and calls the private constructor
 * only when every one is found. Otherwise it throws a NullPointerException naming the first absent
 * id.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemRecordingCardBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ProgressBar progressRecording;

    @NonNull
    public final TextView tvCardStatusIcon;

    @NonNull
    public final TextView tvCardSubtitle;

    @NonNull
    public final TextView tvCardTime;

    @NonNull
    public final TextView tvCardTitle;

    private ItemRecordingCardBinding(@NonNull final CardView rootView, @NonNull final ProgressBar progressRecording, @NonNull final TextView tvCardStatusIcon, @NonNull final TextView tvCardSubtitle, @NonNull final TextView tvCardTime, @NonNull final TextView tvCardTitle) {
        this.rootView = rootView;
        this.progressRecording = progressRecording;
        this.tvCardStatusIcon = tvCardStatusIcon;
        this.tvCardSubtitle = tvCardSubtitle;
        this.tvCardTime = tvCardTime;
        this.tvCardTitle = tvCardTitle;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemRecordingCardBinding inflate(@NonNull final LayoutInflater inflater) {
        // Delegates with a null parent and no attachment, so the root belongs to no container
        // until the caller adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRecordingCardBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing false keeps the inflater's return value as the CardView root, which bind casts.
        // Attaching is left to addView, which needs a non-null parent when attachToParent is true.
        final View root = inflater.inflate(R.layout.item_recording_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRecordingCardBinding bind(@NonNull final View rootView) {
        // Lookups run progress_recording, tv_card_status_icon, tv_card_subtitle, tv_card_time,
        // tv_card_title. id always holds the one being searched, so a layout lacking both
        // tv_card_time and tv_card_title reports tv_card_time.
        int id = R.id.progress_recording;
        final ProgressBar progressRecording = ViewBindings.findChildViewById(rootView, id);
        if (progressRecording != null) {
            id = R.id.tv_card_status_icon;
            final TextView tvCardStatusIcon = ViewBindings.findChildViewById(rootView, id);
            if (tvCardStatusIcon != null) {
                id = R.id.tv_card_subtitle;
                final TextView tvCardSubtitle = ViewBindings.findChildViewById(rootView, id);
                if (tvCardSubtitle != null) {
                    id = R.id.tv_card_time;
                    final TextView tvCardTime = ViewBindings.findChildViewById(rootView, id);
                    if (tvCardTime != null) {
                        id = R.id.tv_card_title;
                        final TextView tvCardTitle = ViewBindings.findChildViewById(rootView, id);
                        if (tvCardTitle != null) {
                            // The cast throws ClassCastException if the root is not a CardView.
                            return new ItemRecordingCardBinding((CardView) rootView, progressRecording, tvCardStatusIcon, tvCardSubtitle, tvCardTime, tvCardTitle);
                        }
                    }
                }
            }
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
