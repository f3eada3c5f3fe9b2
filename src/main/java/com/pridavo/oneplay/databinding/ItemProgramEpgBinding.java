/*
 * Binds the item_program_epg layout: a CardView root holding a LinearLayout container, a catchup
 * icon, a progress bar and text views for description, live badge, time and title. inflate builds
 * the view tree and hands its root to bind. bind resolves the seven children in a fixed order and
 * builds the object only when all are found. The first absent child ends the search and is named
 * in a NullPointerException, so bind never returns an instance with a null field.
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

public final class ItemProgramEpgBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ImageView ivCatchupIcon;

    @NonNull
    public final ProgressBar pbProgress;

    @NonNull
    public final TextView tvDescription;

    @NonNull
    public final TextView tvLiveBadge;

    @NonNull
    public final TextView tvTime;

    @NonNull
    public final TextView tvTitle;

    /**
     * Private, and bind is its only caller, passing views that have each passed a null check.
     */
    private ItemProgramEpgBinding(@NonNull final CardView rootView, @NonNull final LinearLayout container, @NonNull final ImageView ivCatchupIcon, @NonNull final ProgressBar pbProgress, @NonNull final TextView tvDescription, @NonNull final TextView tvLiveBadge, @NonNull final TextView tvTime, @NonNull final TextView tvTitle) {
        this.rootView = rootView;
        this.container = container;
        this.ivCatchupIcon = ivCatchupIcon;
        this.pbProgress = pbProgress;
        this.tvDescription = tvDescription;
        this.tvLiveBadge = tvLiveBadge;
        this.tvTime = tvTime;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemProgramEpgBinding inflate(@NonNull final LayoutInflater inflater) {
        // With no parent there is nothing to attach to, and no container to build the root's
        // layout parameters from.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemProgramEpgBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot is forced to false so the inflater returns the CardView itself rather than
        // parent. Attaching, if requested, is done by the addView call below.
        final View root = inflater.inflate(R.layout.item_program_epg, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemProgramEpgBinding bind(@NonNull final View rootView) {
        // Each lookup stores its id before searching, so the exception reports the first absent
        // child in this order: container, catchup icon, progress, description, live badge, time,
        // title.
        int id = R.id.container;
        final LinearLayout container = ViewBindings.findChildViewById(rootView, id);
        if (container != null) {
            id = R.id.iv_catchup_icon;
            final ImageView ivCatchupIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivCatchupIcon != null) {
                id = R.id.pb_progress;
                final ProgressBar pbProgress = ViewBindings.findChildViewById(rootView, id);
                if (pbProgress != null) {
                    id = R.id.tv_description;
                    final TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
                    if (tvDescription != null) {
                        id = R.id.tv_live_badge;
                        final TextView tvLiveBadge = ViewBindings.findChildViewById(rootView, id);
                        if (tvLiveBadge != null) {
                            id = R.id.tv_time;
                            final TextView tvTime = ViewBindings.findChildViewById(rootView, id);
                            if (tvTime != null) {
                                id = R.id.tv_title;
                                final TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
                                if (tvTitle != null) {
                                    // Reached only after all seven lookups succeed. The cast
                                    // throws ClassCastException if the root given to bind is not a
                                    // CardView.
                                    return new ItemProgramEpgBinding((CardView) rootView, container, ivCatchupIcon, pbProgress, tvDescription, tvLiveBadge, tvTime, tvTitle);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id back into its resource name for the message. For
        // example, a layout lacking only tv_time fails here with id equal to R.id.tv_time.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
