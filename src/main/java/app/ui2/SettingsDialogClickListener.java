/*
 * Handles clicks in three settings dialogs, selected by dialogKind: an auto-lock delay list, a
 * bundling-window list, and a PIN menu. The list kinds map the clicked index to the first value of
 * the Pair at that position in one of the activity's lazy option lists. They save that value to
 * SharedPreferences and refresh the matching summary, while the PIN kind opens PinLockActivity in
 * a mode picked by the index.
 */
package app.ui2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Intrinsics;
import settings.AppSettings;
import kotlin.Pair;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.garsarex.forwarder.PinLockActivity;
import com.garsarex.forwarder.R;
import com.garsarex.forwarder.SettingsActivity;

import java.util.List;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int dialogKind;
    public final SettingsActivity activity;

    public SettingsDialogClickListener(SettingsActivity settingsActivity, int i) {
        this.dialogKind = i;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SettingsActivity settingsActivity = this.activity;
        // Kind 0 stores minutes, kind 1 milliseconds; any other kind is handled as the PIN menu.
        switch (this.dialogKind) {
            case 0:
                AppSettings prefs = settingsActivity.prefs;
                // Clicking before the activity sets prefs throws
                // UninitializedPropertyAccessException rather than a plain null dereference.
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // i is the clicked position, so the option list must be in the same order as the
                // dialog's items.
                int delayMinutes = ((Number) ((Pair) ((List) settingsActivity.autoLockOptions.getValue()).get(i)).getFirst()).intValue();
                SharedPreferences.Editor editor = prefs.preferences.edit();
                editor.putInt("auto_lock_delay_min", delayMinutes);
                // apply queues the disk write, but the in-memory preferences already hold the new
                // value when the summary is refreshed.
                editor.apply();
                settingsActivity.updateAutoLockSummary();
                dialogInterface.dismiss();
                return;
            case 1:
                int marker = SettingsActivity.classMarker;
                // The list is closed first, so the zero-window warning below replaces it instead
                // of opening on top of it.
                dialogInterface.dismiss();
                long windowMs = ((Number) ((Pair) ((List) settingsActivity.bundleWindowOptions.getValue()).get(i)).getFirst()).longValue();
                // A zero window is not saved here: OK in the warning passes windowMs to
                // BundleWindowClickListener, and Cancel leaves the setting unchanged.
                if (windowMs == 0) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(settingsActivity);
                    builder.setTitle(R.string.bundle_window_off);
                    builder.setMessage(R.string.bundle_window_0_warning);
                    builder.setPositiveButton(android.R.string.ok, new BundleWindowClickListener(settingsActivity, windowMs));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                    return;
                }
                AppSettings prefs2 = settingsActivity.prefs;
                if (prefs2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                SharedPreferences.Editor editor2 = prefs2.preferences.edit();
                // coerceAtLeast clamps a negative value to 0, for example -5 becomes 0, while 5000
                // is stored unchanged.
                editor2.putLong("notification_bundle_window_ms", RangesKt.coerceAtLeast(windowMs, 0L));
                editor2.apply();
                settingsActivity.updateBundleSummary();
                return;
            default:
                // Index 0 launches PIN mode 2, index 1 mode 3, and any other index does nothing;
                // the result comes back through pinLauncher.
                if (i == 0) {
                    settingsActivity.pinLauncher.launch(new Intent(settingsActivity, (Class<?>) PinLockActivity.class).putExtra("pin_mode", 2));
                    return;
                } else if (i != 1) {
                    int marker2 = SettingsActivity.classMarker;
                    return;
                } else {
                    settingsActivity.pinLauncher.launch(new Intent(settingsActivity, (Class<?>) PinLockActivity.class).putExtra("pin_mode", 3));
                    return;
                }
        }
    }
}
