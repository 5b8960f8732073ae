/*
 * Runnable dispatched on kind. For kind 1 it reposts itself on the lock screen's handler for as
 * long as updateLockoutState returns true, so the countdown stops by itself once that returns
 * false.
 */
package app.refresh;

import com.garsarex.forwarder.PinLockActivity;

/** Periodic screen refresh, picked by kind. Kind 1 is the lock screen's lockout countdown. */
public final class RefreshRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public RefreshRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        if (this.kind == 1) {
            PinLockActivity activity = (PinLockActivity) this.target;
            // Dropped first, so running it directly while a post is pending does not tick twice.
            activity.handler.removeCallbacks(this);
            if (activity.updateLockoutState()) {
                // Keeps the tick once per second.
                activity.handler.postDelayed(this, 1000L);
            }
        }
    }
}
