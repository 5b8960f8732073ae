/*
 * Click handler that, for kind 5, disables the given button and asks LicenseClient for a licence
 * check. When the callback fires, it re-enables the button and refreshes the reminders screen on
 * the UI thread. Other kinds ignore the click.
 */
package app.ui2;

import android.view.View;

import app.device.LicenseClient;

import com.garsarex.forwarder.PaymentRemindersActivity;

import kotlin.Unit;

/** Kind 5: payment reminders' "Check license now" (reminders come with the licence), disabled until it answers. */
public final class ActionClickListener implements View.OnClickListener {
    public final Object view;
    public final int kind;
    public final Object target;

    public ActionClickListener(Object view, int kind, Object target) {
        this.view = view;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View clicked) {
        if (this.kind != 5) {
            return;
        }
        final View button = (View) this.view;
        final PaymentRemindersActivity activity = (PaymentRemindersActivity) this.target;
        button.setEnabled(false);
        LicenseClient.requestLicenseCheck(activity, result -> {
            // Moves to the UI thread before touching views, whatever thread the callback runs on.
            activity.runOnUiThread(() -> {
                button.setEnabled(true);
                // refreshStatus is skipped once the activity has been destroyed.
                if (!activity.isDestroyed()) {
                    activity.refreshStatus();
                }
            });
            // The callback is a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });
    }
}
