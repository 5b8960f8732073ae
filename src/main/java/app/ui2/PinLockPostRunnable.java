/*
 * Runs work posted to the lock screen's views; only kind 0 does anything, and it opens the
 * biometric prompt on its own when the screen offers biometrics.
 */
package app.ui2;

import android.view.View;

import app.security.PinSecurity;

import com.garsarex.forwarder.PinLockActivity;

/** Posted work for the lock screen. Kind 0 opens the biometric prompt once the screen is laid out. */
public final class PinLockPostRunnable implements Runnable {
    public final PinLockActivity activity;
    public final int kind;

    public PinLockPostRunnable(PinLockActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind != 0) {
            return;
        }
        // Only when biometrics are offered on this screen and no lockout is running.
        if (this.activity.binding.buttonUseBiometric.getVisibility() == View.VISIBLE && !PinSecurity.isLockedOut(this.activity)) {
            this.activity.showBiometricPrompt();
        }
    }
}
