/*
 * Shows a single-choice dialog of the three UI languages with the saved one pre-selected. A new
 * pick is stored through AppLanguage and the calling activity is recreated so its resources
 * reload. CODES and LABELS are parallel arrays, indexed by the dialog's "which".
 */
package app.common;

import android.app.Activity;

import app.device.AppLanguage;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** The app-language dialog (Russian, English, Turkish): saves the choice and recreates the screen. */
public final class LanguageChooser {
    /**
     * Same order as LABELS; the clicked item's index picks the code from here.
     */
    private static final String[] CODES = {"ru", "en", "tr"};
    private static final String[] LABELS = {"Русский", "English", "Türkçe"};

    private LanguageChooser() {
    }

    public static void show(final Activity activity) {
        String current = AppLanguage.getSavedLanguage(activity);
        // Stays -1, meaning no row is checked, when the saved code is not in CODES.
        int checked = -1;
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(current)) {
                checked = i;
            }
        }
        new MaterialAlertDialogBuilder(activity)
                .setTitle(Localizer.pick(activity, "Язык", "Language", "Dil"))
                .setSingleChoiceItems(LABELS, checked, (dialog, which) -> {
                    dialog.dismiss();
                    // Re-reads the saved language, so picking the current one only closes the
                    // dialog and does not recreate the screen.
                    if (!CODES[which].equals(AppLanguage.getSavedLanguage(activity))) {
                        AppLanguage.saveLanguage(activity, CODES[which]);
                        activity.recreate();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
