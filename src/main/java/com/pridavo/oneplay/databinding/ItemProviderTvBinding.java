/*
 * Binds the item_provider_tv layout: a ConstraintLayout root with a logo image and text views for
 * provider language and name. inflate passes the new root to bind, which checks the three children
 * in order and builds the object only when all are present. The root view is stored twice,
 * privately as rootView for getRoot and publicly as root.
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

public final class ItemProviderTvBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivProviderLogo;

    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final TextView tvProviderLanguage;

    @NonNull
    public final TextView tvProviderName;

    private ItemProviderTvBinding(@NonNull final ConstraintLayout rootView, @NonNull final ImageView ivProviderLogo, @NonNull final ConstraintLayout root, @NonNull final TextView tvProviderLanguage, @NonNull final TextView tvProviderName) {
        this.rootView = rootView;
        this.ivProviderLogo = ivProviderLogo;
        this.root = root;
        this.tvProviderLanguage = tvProviderLanguage;
        this.tvProviderName = tvProviderName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemProviderTvBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemProviderTvBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup parent, final boolean attachToParent) {
        // Passing false means the returned view is the inflated ConstraintLayout, not parent. If
        // attachToParent is true, addView needs a non-null parent.
        final View root = inflater.inflate(R.layout.item_provider_tv, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemProviderTvBinding bind(@NonNull final View rootView) {
        int id = R.id.iv_provider_logo;
        final ImageView ivProviderLogo = ViewBindings.findChildViewById(rootView, id);
        if (ivProviderLogo != null) {
            // root is rootView itself, not a child lookup, so it can never be absent. A root of
            // another type throws ClassCastException here, after the logo lookup has passed.
            final ConstraintLayout root = (ConstraintLayout) rootView;
            id = R.id.tv_provider_language;
            final TextView tvProviderLanguage = ViewBindings.findChildViewById(rootView, id);
            if (tvProviderLanguage != null) {
                id = R.id.tv_provider_name;
                final TextView tvProviderName = ViewBindings.findChildViewById(rootView, id);
                if (tvProviderName != null) {
                    return new ItemProviderTvBinding((ConstraintLayout) rootView, ivProviderLogo, root, tvProviderLanguage, tvProviderName);
                }
            }
        }
        // id names the lookup that failed. If the language text is absent, the message carries the
        // resource name of tv_provider_language and the name text is never searched.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
