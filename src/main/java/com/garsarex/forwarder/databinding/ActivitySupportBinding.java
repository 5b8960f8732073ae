/*
 * Binds the support screen layout to four typed view fields: a button, a scroll view and a toolbar
 * found by id beneath the root, and the root itself held as rootSupport. The inflate methods
 * inflate R.layout.activity_support and pass the root to bind. bind builds an instance only after
 * every lookup succeeds and otherwise throws a NullPointerException naming the first missing id.
 */
package com.garsarex.forwarder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.garsarex.forwarder.R;

public final class ActivitySupportBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton buttonOpenRequests;

    @NonNull
    public final ConstraintLayout rootSupport;

    @NonNull
    public final NestedScrollView scrollSupport;

    @NonNull
    public final MaterialToolbar toolbar;

    private ActivitySupportBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialButton buttonOpenRequests, @NonNull ConstraintLayout rootSupport,
            @NonNull NestedScrollView scrollSupport, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.buttonOpenRequests = buttonOpenRequests;
        this.rootSupport = rootSupport;
        this.scrollSupport = scrollSupport;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, if any, only shapes the root's layout parameters here; adding the root to it
        // is left to the check below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_support, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySupportBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported below.
        int id;
        missingId: {
            id = R.id.button_open_requests;
            MaterialButton buttonOpenRequests = ViewBindings.findChildViewById(rootView, id);
            if (buttonOpenRequests == null) {
                break missingId;
            }

            // rootSupport is the root itself, cast rather than looked up. If the root is not a
            // ConstraintLayout, this throws ClassCastException after button_open_requests has been
            // found but before scroll_support is checked.
            ConstraintLayout rootSupport = (ConstraintLayout) rootView;

            id = R.id.scroll_support;
            NestedScrollView scrollSupport = ViewBindings.findChildViewById(rootView, id);
            if (scrollSupport == null) {
                break missingId;
            }

            // The toolbar id name is shared with the settings layout, but this lookup only
            // searches below this root.
            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new ActivitySupportBinding((ConstraintLayout) rootView, buttonOpenRequests,
                    rootSupport, scrollSupport, toolbar);
        }
        // If, say, scroll_support is missing, id still holds R.id.scroll_support from the step
        // that broke out, and that name ends up in the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
