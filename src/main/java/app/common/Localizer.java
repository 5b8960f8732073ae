/*
 * Returns one of three given strings according to the saved app language, so code can localize
 * text without string resources.
 */
package app.common;

import android.content.Context;

import app.device.AppLanguage;

/** Picks the Russian, English or Turkish text by the app's language. */
public final class Localizer {
    private Localizer() {
    }

    public static String pick(Context context, String ru, String en, String tr) {
        String language = AppLanguage.getSavedLanguage(context);
        // Any saved code other than "ru" or "tr" falls through to the English text.
        return language.equals("ru") ? ru : language.equals("tr") ? tr : en;
    }
}
