/*
 * Reads the stored theme from "notify_appearance" and applies it as AppCompat's default night
 * mode; with no theme stored, it follows the system.
 */
package app.support;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

/** Re-applies what stored settings drive after they changed outside their own screen (licence, undo). */
public final class PrefsChangeNotifier {
    private PrefsChangeNotifier() {
    }

    public static void notifyChanged(Context context) {
        AppCompatDelegate.setDefaultNightMode(context.getSharedPreferences("notify_appearance", 0).getInt("theme", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
    }
}
