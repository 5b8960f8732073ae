/*
 * Reacts to the outcome of the lock screen's biometric prompt for the held PinLockActivity. A
 * success takes the same unlock path as a correct PIN and closes the screen. A real error is shown
 * on the screen as text. A dismissal by the user or the system is dropped, so the PIN pad stays as
 * it was.
 */
package app.ui2;

import androidx.biometric.BiometricPrompt;

import app.security.PinSession;

import com.garsarex.forwarder.PinLockActivity;

/**
 * The lock screen's biometric prompt callback. The prompt runs it on a background executor, so
 * every screen change goes through runOnUiThread.
 */
public final class PinLockExecutorHolder extends BiometricPrompt.AuthenticationCallback {
    public final PinLockActivity activity;

    public PinLockExecutorHolder(PinLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        activity.runOnUiThread(() -> {
            // The same success path as a correct PIN.
            PinSession.unlocked = true;
            PinSession.lockTimestamp = 0L;
            activity.finishWithResult();
        });
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        // Closing the prompt (back, "Use PIN", or a cancel by the system) is not an error to show.
        if (errorCode == BiometricPrompt.ERROR_USER_CANCELED
                || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON
                || errorCode == BiometricPrompt.ERROR_CANCELED) {
            return;
        }
        // The text is turned into a String before the hop to the UI thread, and String.valueOf
        // gives "null" for a null errString instead of throwing.
        String message = String.valueOf(errString);
        activity.runOnUiThread(() -> activity.showError(message));
    }
}
