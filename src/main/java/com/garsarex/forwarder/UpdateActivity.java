/*
 * Shows the installed version, the latest version on record, a state line and, when an update URL
 * is stored, a button that hands that URL to whatever app views it. Stored values come from
 * AppSettings. installedVersion and updateState are static and need only a Context.
 */
package com.garsarex.forwarder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import app.ui2.PinGuardedActivity;

import settings.AppSettings;
import support.ClientSupport;

/** App update page, also the update notification's target. */
public final class UpdateActivity extends PinGuardedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = setScreenColumn(getText(R.string.title_update));
        addText(layout, getString(R.string.license_installed_version_format, installedVersion(this)));
        String latest = new AppSettings(this).getLatestVersion();
        // An empty stored latest version means no newer version is known.
        addText(layout, latest.isEmpty() ? getString(R.string.update_none) : getString(R.string.update_latest, latest));
        addText(layout, updateState(this));
        String url = new AppSettings(this).getUpdateUrl();
        // Without a stored URL the page has no button.
        if (!url.isEmpty()) {
            addButton(layout, getText(R.string.update_open), v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        }
    }

    public static String installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot find itself, the page shows "?" instead of failing.
            return "?";
        }
    }

    /** The update's state: required (the server refused this version), available, or none. */
    public static String updateState(Context context) {
        AppSettings settings = new AppSettings(context);
        // The required flag is checked first, so a refused version always reads as required, even
        // when an update is also available.
        if (settings.preferences.getBoolean("update_required", false)) {
            return context.getString(R.string.update_required_text);
        }
        if (ClientSupport.isUpdateAvailable(context)) {
            return context.getString(R.string.update_available_format, settings.getLatestVersion());
        }
        return context.getString(R.string.update_up_to_date);
    }
}
