/*
 * Immutable holder of a package name, its display label and its icon, all set once in the
 * constructor.
 */
package app.device;

import android.graphics.drawable.Drawable;

/** An installed app with a launcher entry, as the app picker lists it. */
public final class InstalledApp {
    public final String packageName;
    public final String label;
    public final Drawable icon;

    public InstalledApp(String packageName, String label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }
}
