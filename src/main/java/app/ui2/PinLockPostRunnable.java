package app.ui2;

import android.view.View;

import app.security.PinSecurity;

import com.garsarex.forwarder.PinLockActivity;
import com.garsarex.forwarder.databinding.ActivityPinLockBinding;

import kotlin.jvm.internal.Intrinsics;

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
        ActivityPinLockBinding binding = this.activity.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Only when biometrics are offered on this screen and no lockout is running.
        if (binding.buttonUseBiometric.getVisibility() == View.VISIBLE && !PinSecurity.isLockedOut(this.activity)) {
            this.activity.showBiometricPrompt();
        }
    }
}
