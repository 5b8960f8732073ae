package app.ui2;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.garsarex.forwarder.SettingsActivity;

import kotlin.jvm.internal.Intrinsics;
import settings.AppSettings;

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
        AppSettings prefs = this.activity.prefs;
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        SharedPreferences.Editor editor = prefs.preferences.edit();
        editor.putLong("notification_bundle_window_ms", Math.max(this.windowMs, 0L));
        editor.apply();
        this.activity.updateBundleSummary();
    }
}
