/*
 * Shows the stored licence state on an inflated layout and lets the user refresh it, copy the
 * device code or open the update screen. render reads everything afresh each time it runs, from
 * AppSettings, LicenseClient's stored licence, DeviceIdentity and UpdateActivity. It is called
 * once on creation and again after every licence check returns.
 */
package com.garsarex.forwarder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.device.LicenseClient;
import app.device.LicenseDetails;
import app.ui2.PinGuardedActivity;
import core.DeviceIdentity;
import kotlin.Unit;

import com.garsarex.forwarder.databinding.ActivityLicenseStatusBinding;

import settings.AppSettings;

/** The licence page behind Settings' license button. Moving or deactivating the licence is not wired here. */
public final class LicenseStatusActivity extends PinGuardedActivity {
    public ActivityLicenseStatusBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLicenseStatusBinding.inflate(getLayoutInflater());
        setToolbarScreen(binding.getRoot(), binding.toolbar);

        binding.buttonRefreshLicense.setOnClickListener(v -> {
            // Disabled while a check runs so that repeated taps cannot start overlapping requests;
            // it is re-enabled when the callback fires, whether the check succeeded or not.
            binding.buttonRefreshLicense.setEnabled(false);
            LicenseClient.requestLicenseCheck(this, result -> {
                binding.buttonRefreshLicense.setEnabled(true);
                // The answer may arrive after the screen has closed, and then nothing is redrawn
                // or toasted.
                if (!isDestroyed()) {
                    render();
                    if (!result.success) {
                        Toast.makeText(this, getString(R.string.license_check_failed, result.errorCode), Toast.LENGTH_LONG).show();
                    }
                }
                return Unit.INSTANCE;
            });
        });
        binding.buttonCheckUpdates.setOnClickListener(v -> startActivity(new Intent(this, UpdateActivity.class)));
        binding.buttonCopyDeviceCode.setOnClickListener(v -> {
            ClipboardManager clipboard = getSystemService(ClipboardManager.class);
            // The clipboard label only describes the clip; the copied text is the same code that
            // render shows in textDeviceCode.
            clipboard.setPrimaryClip(ClipData.newPlainText("device_code", DeviceIdentity.getDeviceCode(this)));
            Toast.makeText(this, R.string.license_device_code_copied, Toast.LENGTH_SHORT).show();
        });
        render();
    }

    public void render() {
        AppSettings settings = new AppSettings(this);
        LicenseDetails license = LicenseClient.getStoredLicense(this);
        // Without a stored licence, the last one's customer and id no longer apply.
        String customer = license == null ? "" : settings.preferences.getString("remote_license_customer", "");
        binding.textCustomer.setText(customer.isEmpty() ? "" : getString(R.string.license_customer_format, customer));
        String licenseId = license == null ? "" : settings.getLicenseId();
        binding.textLicenseId.setText(licenseId.isEmpty() ? "" : getString(R.string.license_id_format, licenseId));
        if (license == null) {
            binding.textValidity.setText(R.string.license_not_activated);
        } else if (license.expiryDay == 0) {
            binding.textValidity.setText(R.string.license_validity_no_expiry);
        } else {
            DateFormat format = DateFormat.getDateInstance();
            // expiryDay counts whole days since the epoch, so it is multiplied by the milliseconds
            // in a day (day 2 becomes 172800000). It is formatted in UTC so that local time zones
            // do not shift the shown day by one.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            binding.textValidity.setText(getString(R.string.license_validity_format, format.format(new Date(license.expiryDay * 86400000L))));
        }
        binding.textDeviceCode.setText(getString(R.string.license_device_code_format, DeviceIdentity.getDeviceCode(this)));
        binding.textInstalledVersion.setText(getString(R.string.license_installed_version_format, UpdateActivity.installedVersion(this)));
        binding.textUpdateStatus.setText(UpdateActivity.updateState(this));
    }
}
