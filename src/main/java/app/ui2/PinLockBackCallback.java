/*
 * Back handler that is enabled from the start, so it always replaces the default back action on
 * the lock screen. It reads the screen's mode, sets a cancel result only in mode 0, and finishes.
 */
package app.ui2;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

import com.garsarex.forwarder.PinLockActivity;

/**
 * Back on the lock screen. In mode 0 (unlock) it reports a cancel, so the guarded screen that
 * asked for the PIN closes the task; in the other modes it just leaves the flow.
 */
public final class PinLockBackCallback extends OnBackPressedCallback {
    public final PinLockActivity activity;

    public PinLockBackCallback(PinLockActivity activity) {
        // true enables the callback as soon as it is registered.
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        if (this.activity.getPinMode() == 0) {
            this.activity.setResult(Activity.RESULT_CANCELED);
        }
        // In other modes no result is set here, so any result the screen set earlier stays.
        this.activity.finish();
    }
}
