/*
 * Dialog item handler for settings. For kind 6 it maps the clicked index through extra to a night
 * mode, stores it as "theme" in "notify_appearance" and applies it. Every kind then dismisses the
 * dialog.
 */
package app.ui2;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDelegate;

import com.garsarex.forwarder.SettingsActivity;

/** Settings' single-choice dialogs; kind 6 is the theme, extra the night mode of each choice. */
public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final int kind;
    public final int[] extra;

    public ChoiceClickListener(SettingsActivity activity, int kind, int[] extra) {
        this.activity = activity;
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (this.kind == 6) {
            // extra needs one entry per list item, in list order; clicking item 1 stores extra[1].
            int mode = this.extra[which];
            // Same file and key that PrefsChangeNotifier reads back.
            this.activity.getSharedPreferences("notify_appearance", 0).edit().putInt("theme", mode).apply();
            // Recreates the running activities in the new mode.
            AppCompatDelegate.setDefaultNightMode(mode);
        }
        // Runs for every kind, so the dialog closes on the first tap.
        dialogInterface.dismiss();
    }
}
