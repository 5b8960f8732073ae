/*
 * Empty hook an activity can call from its onContentChanged; the activity passed in is not used.
 */
package app.content;

import android.app.Activity;

/** Hook for an activity's onContentChanged. */
public final class ContentChangedHelper {
    private ContentChangedHelper() {
    }

    public static void onContentChanged(Activity activity) {
        // Nothing to do: AppCompatActivity's own onContentChanged only calls an empty hook.
    }
}
