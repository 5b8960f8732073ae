/*
 * Binds the item_hint_card layout, whose root is a MaterialCardView, to its title and body text
 * views. bind looks up the body first and then the title, and constructs the binding only when
 * both exist. Otherwise it throws a NullPointerException naming the missing id.
 */
package com.garsarex.forwarder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.garsarex.forwarder.R;

public final class ItemHintCardBinding implements ViewBinding {
    /**
     * getRoot returns this card typed as MaterialCardView, so card-specific calls on it need no
     * cast.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final TextView textHintBody;

    @NonNull
    public final TextView textHintTitle;

    private ItemHintCardBinding(@NonNull MaterialCardView rootView, @NonNull TextView textHintBody,
            @NonNull TextView textHintTitle) {
        this.rootView = rootView;
        this.textHintBody = textHintBody;
        this.textHintTitle = textHintTitle;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemHintCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemHintCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater returns the root and not the parent because attachment is always false
        // here; the parent, when given, only supplies layout parameters.
        View root = inflater.inflate(R.layout.item_hint_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemHintCardBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported below.
        int id;
        missingId: {
            // Body is checked before title, so a layout missing both reports text_hint_body.
            id = R.id.text_hint_body;
            TextView textHintBody = ViewBindings.findChildViewById(rootView, id);
            if (textHintBody == null) {
                break missingId;
            }

            id = R.id.text_hint_title;
            TextView textHintTitle = ViewBindings.findChildViewById(rootView, id);
            if (textHintTitle == null) {
                break missingId;
            }

            return new ItemHintCardBinding((MaterialCardView) rootView, textHintBody,
                    textHintTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
