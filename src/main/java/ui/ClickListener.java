/*
 * Forwards a click to the activity according to kind; any kind other than 0 or 1 is ignored. One
 * listener class serves several buttons, each built with its own kind.
 */
package ui;

import android.view.View;

import com.garsarex.forwarder.PaymentRemindersActivity;

/** Buttons of the payment-reminders screen: 0 refresh the status, 1 back. */
public final class ClickListener implements View.OnClickListener {
    public final PaymentRemindersActivity activity;
    public final int kind;

    public ClickListener(PaymentRemindersActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.refreshStatus();
                return;
            case 1:
                this.activity.finish();
                return;
        }
    }
}
