/*
 * Binds the item_recording_date_header layout, a LinearLayout root with one header text view, by
 * running inflate and then bind.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemRecordingDateHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvDateHeader;

    /**
     * Private, so bind is the only source of instances and tvDateHeader is never null.
     */
    private ItemRecordingDateHeaderBinding(@NonNull final LinearLayout rootView, @NonNull final TextView tvDateHeader) {
        this.rootView = rootView;
        this.tvDateHeader = tvDateHeader;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemRecordingDateHeaderBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRecordingDateHeaderBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing false makes the inflater return the LinearLayout itself. addView then attaches
        // it when requested, and in that case parent must be non-null.
        final View root = inflater.inflate(R.layout.item_recording_date_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRecordingDateHeaderBinding bind(@NonNull final View rootView) {
        // Only one child is checked. If tv_date_header is absent, id still holds its value and the
        // exception message carries its resource name.
        int id = R.id.tv_date_header;
        final TextView tvDateHeader = ViewBindings.findChildViewById(rootView, id);
        if (tvDateHeader != null) {
            // The root must be a LinearLayout or the cast throws ClassCastException.
            return new ItemRecordingDateHeaderBinding((LinearLayout) rootView, tvDateHeader);
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
