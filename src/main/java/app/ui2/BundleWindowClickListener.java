/*
 * Holds the window chosen before the dialog opened. On OK it writes that window to the settings'
 * preferences and refreshes the summary.
 */
package app.ui2;

import android.content.DialogInterface;

import com.garsarex.forwarder.SettingsActivity;

/** OK button of the "turn bundling off?" confirmation: stores the chosen bundle window. */
public final class BundleWindowClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final long windowMs;

    public BundleWindowClickListener(SettingsActivity activity, long windowMs) {
        this.activity = activity;
        this.windowMs = windowMs;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // A negative window is stored as 0. apply writes to disk later, but the in-memory value is
        // already set when updateBundleSummary reads it.
        this.activity.prefs.preferences.edit().putLong("notification_bundle_window_ms", Math.max(this.windowMs, 0L)).apply();
        this.activity.updateBundleSummary();
    }
}
