package com.garsarex.forwarder;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui2.PinGuardedActivity;
import app.ui2.UiFactory;

import settings.AppSettings;

/**
 * App update page (also the update notification's target): the installed version and the latest
 * one the licence server reported, if any. Downloading and installing are not wired yet.
 */
public final class UpdateActivity extends PinGuardedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = UiFactory.dp(this, 16);
        layout.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);

        TextView title = new TextView(this);
        title.setText(R.string.title_update);
        title.setTextSize(22);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(title);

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
    }
}
