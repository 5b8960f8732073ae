/*
 * Binds the app picker sheet layout, whose root is a LinearLayout, to a done button, a search
 * field and a RecyclerView. Inflation always goes through bind, which looks up the three children
 * by id in that order. It constructs the binding only when all three are present and reports the
 * first absent id in a NullPointerException.
 */
package com.garsarex.forwarder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.garsarex.forwarder.R;

public final class BottomSheetAppPickerBinding implements ViewBinding {
    @NonNull
    public final MaterialButton buttonAppPickerDone;

    @NonNull
    public final TextInputEditText editAppSearch;

    @NonNull
    public final RecyclerView recyclerApps;

    /**
     * getRoot returns this typed as LinearLayout, so callers get the concrete layout type without
     * a cast.
     */
    @NonNull
    private final LinearLayout rootView;

    private BottomSheetAppPickerBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton buttonAppPickerDone, @NonNull TextInputEditText editAppSearch,
            @NonNull RecyclerView recyclerApps) {
        this.rootView = rootView;
        this.buttonAppPickerDone = buttonAppPickerDone;
        this.editAppSearch = editAppSearch;
        this.recyclerApps = recyclerApps;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BottomSheetAppPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BottomSheetAppPickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // LayoutInflater is told not to attach, so it returns the inflated root itself; attaching
        // is done by hand below, so bind always receives that root.
        View root = inflater.inflate(R.layout.bottom_sheet_app_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BottomSheetAppPickerBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported below.
        int id;
        missingId: {
            id = R.id.button_app_picker_done;
            MaterialButton buttonAppPickerDone = ViewBindings.findChildViewById(rootView, id);
            if (buttonAppPickerDone == null) {
                break missingId;
            }

            id = R.id.edit_app_search;
            TextInputEditText editAppSearch = ViewBindings.findChildViewById(rootView, id);
            if (editAppSearch == null) {
                break missingId;
            }

            id = R.id.recycler_apps;
            RecyclerView recyclerApps = ViewBindings.findChildViewById(rootView, id);
            if (recyclerApps == null) {
                break missingId;
            }

            // Unlike the settings and support bindings, this one casts the root only here, after
            // all three lookups. A root of another type therefore passes every lookup and then
            // fails with ClassCastException.
            return new BottomSheetAppPickerBinding((LinearLayout) rootView, buttonAppPickerDone,
                    editAppSearch, recyclerApps);
        }
        // For a sheet lacking recycler_apps, the first two lookups succeed and the message names
        // the recycler_apps id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
