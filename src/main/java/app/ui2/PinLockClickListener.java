/*
 * One listener class for three lock-screen buttons, chosen by kind; unknown kinds do nothing.
 * Backspace edits the screen's shared enteredPin buffer and redraws the dots.
 */
package app.ui2;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.garsarex.forwarder.PinLockActivity;

/** Clicks on the lock screen: 0 the toolbar's up arrow, 1 the biometric button, 2 backspace. */
public final class PinLockClickListener implements View.OnClickListener {
    public final PinLockActivity activity;
    public final int kind;

    public PinLockClickListener(PinLockActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Leaving through the up arrow cancels the flow (RESULT_CANCELED).
                this.activity.finish();
                return;
            case 1:
                this.activity.showBiometricPrompt();
                return;
            case 2:
                // Tap feedback on every press, even when there is nothing to delete.
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                StringBuilder pin = this.activity.enteredPin;
                // With an empty entry nothing is removed and the dots are not redrawn.
                if (pin.length() > 0) {
                    pin.deleteCharAt(pin.length() - 1);
                    this.activity.updateDots(false);
                }
                return;
        }
    }
}
