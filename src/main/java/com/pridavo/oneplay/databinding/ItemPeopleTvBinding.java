/*
 * Turns the item_people_tv layout into an object whose final fields hold its ConstraintLayout
 * root, image view and name text view. Both inflate overloads finish in bind, which finds each
 * child by id before calling the private constructor, so any instance it returns holds all three
 * views.
 */
package com.pridavo.oneplay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pridavo.oneplay.R;

public final class ItemPeopleTvBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivPeopleImage;

    @NonNull
    public final TextView tvPeopleName;

    private ItemPeopleTvBinding(@NonNull final ConstraintLayout rootView, @NonNull final ImageView ivPeopleImage, @NonNull final TextView tvPeopleName) {
        this.rootView = rootView;
        this.ivPeopleImage = ivPeopleImage;
        this.tvPeopleName = tvPeopleName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemPeopleTvBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPeopleTvBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing false makes the inflater return the layout's own root rather than the parent,
        // and bind needs that root. When attachToParent is true, parent must be non-null or
        // addView throws NullPointerException.
        final View root = inflater.inflate(R.layout.item_people_tv, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPeopleTvBinding bind(@NonNull final View rootView) {
        // id is updated before each lookup, so a failed lookup reports the first absent child. For
        // example, with the image found but tv_people_name absent, the message names
        // tv_people_name.
        int id = R.id.iv_people_image;
        final ImageView ivPeopleImage = ViewBindings.findChildViewById(rootView, id);
        if (ivPeopleImage != null) {
            id = R.id.tv_people_name;
            final TextView tvPeopleName = ViewBindings.findChildViewById(rootView, id);
            if (tvPeopleName != null) {
                return new ItemPeopleTvBinding((ConstraintLayout) rootView, ivPeopleImage, tvPeopleName);
            }
        }
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
