/*
 * Binds the item_onboarding_page layout, a LinearLayout root, to an image and two text views. Both
 * inflate methods end in bind, which looks the children up in the order image, body, title. bind
 * throws a NullPointerException with the resource name of the first absent one, so an instance is
 * only ever built with all three present.
 */
package com.garsarex.forwarder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garsarex.forwarder.R;

public final class ItemOnboardingPageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView imageOnboarding;

    @NonNull
    public final TextView textOnboardingBody;

    @NonNull
    public final TextView textOnboardingTitle;

    /**
     * Private; only bind calls it, passing views already checked for null, so the fields need no
     * checks after construction.
     */
    private ItemOnboardingPageBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView imageOnboarding, @NonNull TextView textOnboardingBody,
            @NonNull TextView textOnboardingTitle) {
        this.rootView = rootView;
        this.imageOnboarding = imageOnboarding;
        this.textOnboardingBody = textOnboardingBody;
        this.textOnboardingTitle = textOnboardingTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemOnboardingPageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemOnboardingPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching happens after inflation, so this method returns the page root in both cases,
        // the same view bind receives; attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.item_onboarding_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemOnboardingPageBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported below.
        int id;
        missingId: {
            id = R.id.image_onboarding;
            ImageView imageOnboarding = ViewBindings.findChildViewById(rootView, id);
            if (imageOnboarding == null) {
                break missingId;
            }

            id = R.id.text_onboarding_body;
            TextView textOnboardingBody = ViewBindings.findChildViewById(rootView, id);
            if (textOnboardingBody == null) {
                break missingId;
            }

            id = R.id.text_onboarding_title;
            TextView textOnboardingTitle = ViewBindings.findChildViewById(rootView, id);
            if (textOnboardingTitle == null) {
                break missingId;
            }

            // The LinearLayout cast of the root comes after all lookups, so a wrong root type
            // fails here even though every child was found.
            return new ItemOnboardingPageBinding((LinearLayout) rootView, imageOnboarding,
                    textOnboardingBody, textOnboardingTitle);
        }
        // With, say, text_onboarding_title absent, the image and body are found, id is left at
        // R.id.text_onboarding_title, and its full resource name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
