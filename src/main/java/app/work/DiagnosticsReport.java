/*
 * Builds the diagnostics report line by line from the clock, the build values, the device name,
 * the license state, the PIN lock flag and the notification permission. Each line reads its value
 * at the moment of the call, so the report is rebuilt for every request. A failure to read the
 * license is written into the report instead of being thrown.
 */
package app.work;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.device.DeviceNameResolver;
import app.device.LicenseClient;
import app.device.LicenseDetails;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import settings.AppSettings;

/** The plain-text report that the diagnostics screen shows and exports; it holds no token or key. */
public final class DiagnosticsReport {
    private DiagnosticsReport() {
    }

    public static String build(Context context) {
        StringBuilder report = new StringBuilder();
        // Locale.ROOT keeps the digits of the timestamp ASCII in every locale, and the UTC zone
        // makes reports from different phones comparable.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        report.append("Forwarder diagnostics\n");
        report.append("Created: ").append(format.format(new Date())).append('\n');
        report.append("App version: 2.23.0\n");
        report.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        report.append("Device: ").append(DeviceNameResolver.INSTANCE.getDeviceName(context).getDisplayName()).append('\n');
        String licenseState;
        try {
            licenseState = licenseState(context);
        } catch (RuntimeException e) {
            // The secure store could not be read.
            licenseState = "unknown (" + e.getClass().getSimpleName() + ")";
        }
        report.append("License: ").append(licenseState).append('\n');
        // The PIN flag reads as off when the file or the key does not exist.
        boolean pinEnabled = context.getSharedPreferences("pin_lock_secure", 0).getBoolean("enabled", false);
        report.append("PIN lock: ").append(pinEnabled ? "on" : "off").append('\n');
        String notifications;
        // The notification permission is a runtime permission only from API 33 on, so older
        // versions report that it is not required.
        if (Build.VERSION.SDK_INT < 33) {
            notifications = "not required (API < 33)";
        } else {
            // 0 is PackageManager.PERMISSION_GRANTED.
            notifications = ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == 0 ? "granted" : "denied";
        }
        report.append("Notification permission: ").append(notifications).append('\n');
        return report.toString();
    }

    /**
     * The checks run in order: a stored license gives "valid", a blank token gives "not
     * activated", and anything else is "not valid" with the saved status when there is one, so a
     * status s gives "not valid (s)".
     */
    private static String licenseState(Context context) {
        LicenseDetails license = LicenseClient.getStoredLicense(context);
        if (license != null) {
            return "valid";
        }
        AppSettings settings = new AppSettings(context);
        String status = settings.getLicenseStatus();
        // The token is trimmed, so a token of spaces alone counts as no activation.
        if (settings.getLicenseToken().trim().isEmpty()) {
            return "not activated";
        }
        return status.isEmpty() ? "not valid" : "not valid (" + status + ")";
    }
}
