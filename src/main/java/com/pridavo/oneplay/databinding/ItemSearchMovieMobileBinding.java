/*
 * Binds the item_search_movie_mobile layout, a CardView root with a poster image and text views
 * for title and type. Both inflate overloads finish in bind, which resolves the three children in
 * order and only then calls the private constructor, so an instance it returns never carries a
 * null view.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemSearchMovieMobileBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageView ivPoster;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvType;

    private ItemSearchMovieMobileBinding(@NonNull final CardView rootView, @NonNull final ImageView ivPoster, @NonNull final TextView tvTitle, @NonNull final TextView tvType) {
        this.rootView = rootView;
        this.ivPoster = ivPoster;
        this.tvTitle = tvTitle;
        this.tvType = tvType;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemSearchMovieMobileBinding inflate(@NonNull final LayoutInflater inflater) {
        // No parent and no attachment, so the root stays detached until the caller adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSearchMovieMobileBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing false keeps the returned view as the CardView root rather than parent. With
        // attachToParent true, parent must be non-null for addView.
        final View root = inflater.inflate(R.layout.item_search_movie_mobile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSearchMovieMobileBinding bind(@NonNull final View rootView) {
        // Lookups run iv_poster, tv_title, tv_type and stop at the first miss. With tv_title
        // absent, id still equals R.id.tv_title when the exception is built.
        int id = R.id.iv_poster;
        final ImageView ivPoster = ViewBindings.findChildViewById(rootView, id);
        if (ivPoster != null) {
            id = R.id.tv_title;
            final TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle != null) {
                id = R.id.tv_type;
                final TextView tvType = ViewBindings.findChildViewById(rootView, id);
                if (tvType != null) {
                    // Casting throws ClassCastException for a root that is not a CardView.
                    return new ItemSearchMovieMobileBinding((CardView) rootView, ivPoster, tvTitle, tvType);
                }
            }
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
