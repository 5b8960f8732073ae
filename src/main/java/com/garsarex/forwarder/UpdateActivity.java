package com.garsarex.forwarder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.PinGuardedActivity;
import app.ui2.UiFactory;

import com.google.android.material.button.MaterialButton;

import settings.AppSettings;
import support.ClientSupport;

/**
 * App update page (also the update notification's target): the installed version and the latest
 * one the licence server reported, if any, the update's state, and a button that opens the
 * update's download URL (in the browser) when there is one.
 */
public final class UpdateActivity extends PinGuardedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = setScreenColumn(getText(R.string.title_update));
        int padding = UiFactory.dp(this, 16);

        String installed;
        try {
            installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            installed = "?";
        }
        TextView installedView = new TextView(this);
        installedView.setText(getString(R.string.license_installed_version_format, installed));
        installedView.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(installedView);

        String latest = new AppSettings(this).getLatestVersion();
        TextView latestView = new TextView(this);
        latestView.setText(latest.isEmpty() ? getString(R.string.update_none) : getString(R.string.update_latest, latest));
        latestView.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(latestView);

        TextView stateView = new TextView(this);
        stateView.setText(updateState(this));
        stateView.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(stateView);

        String url = new AppSettings(this).getUpdateUrl();
        if (!url.isEmpty()) {
            MaterialButton open = new MaterialButton(this);
            open.setText(R.string.update_open);
            open.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
            layout.addView(open);
        }
    }

    /** The update's state: required (the server refused this version), available, or none. */
    public static String updateState(Context context) {
        AppSettings settings = new AppSettings(context);
        if (settings.preferences.getBoolean("update_required", false)) {
            return context.getString(R.string.update_required_text);
        }
        if (ClientSupport.isUpdateAvailable(context)) {
            return context.getString(R.string.update_available_format, settings.getLatestVersion());
        }
        return context.getString(R.string.update_up_to_date);
    }
}
