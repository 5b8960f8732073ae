/*
 * Holds the context that SettingsPicker.show sets and writes one checkbox change at a time into
 * the forwarded-apps set.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import settings.AppSettings;

/**
 * Saves the app picker's choices: the checked packages are the string set "forwarded_apps" in
 * the app's preferences. SettingsPicker.show gives it the context before any row can be clicked.
 */
public final class SettingsPickerCallback implements AppCheckListener {
    public Context context;

    public SettingsPickerCallback() {
    }

    @Override
    public void onAppChecked(String packageName, Boolean checked) {
        // A click that arrives before show set the context is ignored and changes nothing.
        if (this.context == null) {
            return;
        }
        SharedPreferences preferences = new AppSettings(this.context).preferences;
        // A copy: the set getStringSet returns must not be modified.
        Set<String> selected = new HashSet<>(SettingsPicker.getForwardedApps(this.context));
        // Adding a package that is already in the set, or removing one that is not there, leaves
        // the set unchanged.
        if (checked.booleanValue()) {
            selected.add(packageName);
        } else {
            selected.remove(packageName);
        }
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // row bind already reads the new set.
        preferences.edit().putStringSet("forwarded_apps", selected).apply();
    }
}
