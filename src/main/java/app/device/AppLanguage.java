package app.device;

import android.content.Context;

import java.util.Locale;

/** The app's own UI language: Russian, English or Turkish. */
public final class AppLanguage {
    public static final String PREFS = "app_language";
    public static final String KEY = "language";

    private AppLanguage() {
    }

    /** The saved choice; without one the system's language when it is one of the three, else "en". */
    public static String getSavedLanguage(Context context) {
        String saved = context.getSharedPreferences(PREFS, 0).getString(KEY, null);
        String language = saved != null ? saved : Locale.getDefault().getLanguage();
        return language.equals("ru") || language.equals("tr") || language.equals("en") ? language : "en";
    }

    public static void saveLanguage(Context context, String language) {
        context.getSharedPreferences(PREFS, 0).edit().putString(KEY, language).commit();
    }
}
