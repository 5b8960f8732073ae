/*
 * Saves a switch's new state as soon as it changes. Kind 0 writes "local" into the
 * "payment_reminders_v1" preferences, kind 1 goes through NotificationSettings, and any other kind
 * does nothing.
 */
package ui;

import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.CompoundButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garsarex.forwarder.PaymentRemindersActivity;

import settings.NotificationSettings;

/** The payment-reminder switches: 0 the notification on this phone, 1 reminders to Telegram. */
public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    private static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    public final PaymentRemindersActivity activity;
    public final int kind;

    public ToggleListener(PaymentRemindersActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.kind) {
            case 0:
                // The choice is saved before the permission check, so it stays on even if the
                // permission is then refused.
                this.activity.getSharedPreferences("payment_reminders_v1", 0).edit().putBoolean("local", isChecked).apply();
                // From Android 13 a notification on the phone needs the runtime permission.
                if (isChecked && Build.VERSION.SDK_INT >= 33
                        && ContextCompat.checkSelfPermission(this.activity, POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    // The permission is asked for only when switching on. Request code 1 is what
                    // the activity receives in its permission result callback.
                    ActivityCompat.requestPermissions(this.activity, new String[]{POST_NOTIFICATIONS}, 1);
                }
                return;
            case 1:
                NotificationSettings.setTelegramEnabled(this.activity, isChecked);
                return;
        }
    }
}
