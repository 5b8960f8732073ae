/*
 * Binds the item_app_picker layout, a LinearLayout root holding a checkbox, an icon and a label,
 * to typed fields. Each inflate method feeds its inflated root to bind, which finds the three
 * children by id. bind throws a NullPointerException naming the first one not found, so a returned
 * binding always has all three.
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

import com.google.android.material.checkbox.MaterialCheckBox;
import com.garsarex.forwarder.R;

public final class ItemAppPickerBinding implements ViewBinding {
    @NonNull
    public final MaterialCheckBox checkApp;

    @NonNull
    public final ImageView imageAppIcon;

    @NonNull
    public final TextView textAppLabel;

    /**
     * The root view; unlike the children it has no public field and is reached through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    private ItemAppPickerBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialCheckBox checkApp, @NonNull ImageView imageAppIcon,
            @NonNull TextView textAppLabel) {
        this.rootView = rootView;
        this.checkApp = checkApp;
        this.imageAppIcon = imageAppIcon;
        this.textAppLabel = textAppLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAppPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When used from a RecyclerView adapter, pass the RecyclerView as parent with attachToParent
     * false. Layout parameters then come from the RecyclerView, while adding the view is left to
     * the RecyclerView.
     */
    @NonNull
    public static ItemAppPickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_app_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAppPickerBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported below.
        int id;
        missingId: {
            id = R.id.check_app;
            MaterialCheckBox checkApp = ViewBindings.findChildViewById(rootView, id);
            if (checkApp == null) {
                break missingId;
            }

            id = R.id.image_app_icon;
            ImageView imageAppIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageAppIcon == null) {
                break missingId;
            }

            id = R.id.text_app_label;
            TextView textAppLabel = ViewBindings.findChildViewById(rootView, id);
            if (textAppLabel == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only once all three children are found, so a root
            // of another type shows up here as ClassCastException.
            return new ItemAppPickerBinding((LinearLayout) rootView, checkApp, imageAppIcon,
                    textAppLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
