/*
 * Maps a permission string to a label. It takes the part after the last dot, splits it on
 * underscores, and capitalizes each non-empty word while lowering the rest.
 */
package app.ui2;

import com.garsarex.forwarder.MainActivity;

import java.util.Locale;

import kotlin.jvm.functions.Function1;

/**
 * Turns a permission name into a short readable label for MainActivity's status line, e.g.
 * "android.permission.POST_NOTIFICATIONS" becomes "Post Notifications".
 */
public final class MainFunction implements Function1<String, CharSequence> {
    public final MainActivity activity;
    public final int kind;

    public MainFunction(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public CharSequence invoke(String permission) {
        // With no dot, lastIndexOf gives -1 and the whole string is used.
        String name = permission.substring(permission.lastIndexOf('.') + 1);
        StringBuilder label = new StringBuilder();
        for (String word : name.split("_")) {
            // Empty pieces come from leading, trailing or doubled underscores and are skipped.
            if (word.isEmpty()) {
                continue;
            }
            if (label.length() > 0) {
                label.append(' ');
            }
            // Locale.ROOT keeps the case mapping independent of the device language.
            label.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        // Falls back to the full string when no word is left, e.g. "x." or "_".
        return label.length() > 0 ? label.toString() : permission;
    }
}
