/*
 * Stores the chosen UI language in the "app_language" preferences and applies it to screens.
 * localizedContext wraps a screen's base context in that locale, and applyLabel reloads the title
 * from the manifest label. getSavedLanguage is the single read path behind both.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.util.Locale;

/** The app's own UI language: Russian, English or Turkish. */
public final class AppLanguage {
    public static final String PREFS = "app_language";
    public static final String KEY = "language";

    private AppLanguage() {
    }

    /** The saved choice; without one the system's language when it is one of the three, else "en". */
    public static String getSavedLanguage(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        String saved = context.getSharedPreferences(PREFS, 0).getString(KEY, null);
        String language = saved != null ? saved : Locale.getDefault().getLanguage();
        return language.equals("ru") || language.equals("tr") || language.equals("en") ? language : "en";
    }

    public static void saveLanguage(Context context, String language) {
        // commit writes synchronously, so a recreate right after it already reads the new value.
        context.getSharedPreferences(PREFS, 0).edit().putString(KEY, language).commit();
    }

    /** A screen's base context whose resources are in the app's language (for attachBaseContext). */
    public static Context localizedContext(Context base) {
        // Copies the configuration so the base context's own configuration is left unchanged.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(getSavedLanguage(base)));
        return base.createConfigurationContext(config);
    }

    /** The screen's title from its manifest label, which the system loaded in its own language. */
    public static void applyLabel(Activity activity) {
        try {
            int label = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).labelRes;
            // 0 means the activity declares no label resource of its own; the title is then left
            // as it is.
            if (label != 0) {
                activity.setTitle(label);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The title stays.
        }
    }
}
