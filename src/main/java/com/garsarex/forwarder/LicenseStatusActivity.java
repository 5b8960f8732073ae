package com.garsarex.forwarder;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import app.ui2.PinGuardedActivity;

import com.garsarex.forwarder.databinding.ActivityLicenseStatusBinding;

import settings.AppSettings;

/**
 * The licence page behind Settings' license button: the stored licence id and the installed
 * version. Checking, refreshing and moving the licence belong to the licence screens' own work.
 */
public final class LicenseStatusActivity extends PinGuardedActivity {
    public ActivityLicenseStatusBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLicenseStatusBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        binding.toolbar.setNavigationOnClickListener(v -> finish());

        String licenseId = new AppSettings(this).getLicenseId();
        if (!licenseId.isEmpty()) {
            binding.textLicenseId.setText(getString(R.string.license_id_format, licenseId));
        }
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            binding.textInstalledVersion.setText(getString(R.string.license_installed_version_format, version));
        } catch (PackageManager.NameNotFoundException e) {
            // The layout's own text stays.
        }
    }
}
