/*
 * Holds a MainActivity and, when call runs, refreshes its screen only while the activity is still
 * alive.
 */
package app.ui2;

import com.garsarex.forwarder.MainActivity;

/** A deferred refresh of MainActivity's screen (run through DeferredCleanupTask kind 2). */
public final class MainActionTask {
    public final MainActivity activity;

    public MainActionTask(MainActivity activity) {
        this.activity = activity;
    }

    public void call() {
        // A refresh that arrives after the screen closed is dropped.
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            this.activity.refreshScreen();
        }
    }
}
