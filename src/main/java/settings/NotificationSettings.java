/*
 * Static helpers over a single preferences file, whose one boolean reads false until it is
 * written. The executor is one shared single-thread pool, so tasks submitted to it run one at a
 * time, in submission order.
 */
package settings;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Whether payment reminders also go to Telegram, and the notification screens' executor. */
public final class NotificationSettings {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private NotificationSettings() {
    }

    public static boolean isTelegramEnabled(Context context) {
        return context.getSharedPreferences("notification_settings", 0).getBoolean("telegram_enabled", false);
    }

    public static void setTelegramEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("notification_settings", 0).edit().putBoolean("telegram_enabled", enabled).apply();
    }
}
