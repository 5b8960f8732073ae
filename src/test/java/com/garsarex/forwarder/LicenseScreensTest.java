/*
 * Checks the update, license status and payment reminder screens by finding their views through
 * visible text. find returns the first view whose text matches, or null, so absence is checked
 * with assertNull. clickAndAwait handles buttons that disable themselves while work runs in the
 * background: it asserts that the button went disabled, then polls until it is enabled again. The
 * license test makes the license server refuse and resets the refusal in finally, so a failed
 * assertion cannot leak that refusal into other tests.
 */
package com.garsarex.forwarder;

import static org.junit.Assert.*;
import static org.robolectric.Robolectric.setupActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;

import app.device.LicenseClient;
import core.DeviceIdentity;
import licenseserver.LicenseServerStandIn;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import settings.AppSettings;
import settings.NotificationSettings;

@RunWith(RobolectricTestRunner.class)
public class LicenseScreensTest {
    private static View find(Activity screen, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches rendered text that contains the string, ignoring case.
        screen.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.isEmpty() ? null : views.get(0);
    }

    private static void clickAndAwait(View button) throws InterruptedException {
        button.performClick();
        assertFalse(button.isEnabled());
        // Polls up to 500 times at 10 ms, about five seconds, and idles the button's main looper
        // so that posted completions run.
        for (int i = 0; i < 500 && !button.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(button.getContext().getMainLooper()).idle();
        }
        assertTrue(button.isEnabled());
    }

    @Test
    public void updateScreen() {
        SharedPreferences prefs = new AppSettings(RuntimeEnvironment.getApplication()).preferences;
        prefs.edit().putString("latest_available_version", "2.24.0").putString("app_update_url", "https://dl.example/app.apk").commit();
        UpdateActivity screen = setupActivity(UpdateActivity.class);
        assertNotNull(find(screen, "Installed version: 2.23.0"));
        assertNotNull(find(screen, "Latest version: 2.24.0"));
        assertNotNull(find(screen, "Version 2.24.0 is available"));
        find(screen, "Download the update").performClick();
        assertEquals("https://dl.example/app.apk", shadowOf(screen).getNextStartedActivity().getDataString());
        // When update_required is set and no download URL is stored, the screen shows the required
        // notice and no download button.
        prefs.edit().putBoolean("update_required", true).remove("app_update_url").commit();
        screen = setupActivity(UpdateActivity.class);
        assertNotNull(find(screen, "An update is required"));
        assertNull(find(screen, "Download the update"));
    }

    @Test
    public void licenseStatusScreen() throws Exception {
        LicenseStatusActivity screen = setupActivity(LicenseStatusActivity.class);
        assertNotNull(find(screen, "Not activated"));
        screen.binding.buttonCopyDeviceCode.performClick();
        assertEquals(DeviceIdentity.getDeviceCode(screen), screen.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        screen.binding.buttonCheckUpdates.performClick();
        assertEquals(UpdateActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // saveLicenseResponse stores a license response directly. render() then rebuilds the
        // screen from it without any network call.
        LicenseClient.saveLicenseResponse(screen, new JSONObject().put("session_token", "tok").put("checked_at", 1_700_000_000_000L)
                .put("customer", "Ann").put("license_id", "L-7"), true);
        screen.render();
        assertNotNull(find(screen, "Customer: Ann"));
        assertNotNull(find(screen, "License: L-7"));
        // The three acceptance records are set to 1.2, the same version the privacy screen writes
        // when consent is given, before the refresh is run.
        new AppSettings(screen).preferences.edit().putString("privacy_notice_read_version", "1.2").putString("privacy_consent_version", "1.2")
                .putString("terms_accepted_version", "1.2").commit();
        // A device_replaced refusal must clear the stored customer and license id, return the
        // screen to Not activated, and show the reason in a toast.
        LicenseServerStandIn.refuseWith("device_replaced", null);
        try {
            clickAndAwait(screen.binding.buttonRefreshLicense);
        } finally {
            LicenseServerStandIn.refuseWith(null, null);
        }
        assertNull(find(screen, "Customer: Ann"));
        assertNull(find(screen, "License: L-7"));
        assertNotNull(find(screen, "Not activated"));
        assertEquals("License check failed: device_replaced", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentRemindersScreen() throws Exception {
        PaymentRemindersActivity screen = setupActivity(PaymentRemindersActivity.class);
        // The screen keeps its own reminder state in payment_reminders_v1; mode 0 is MODE_PRIVATE.
        SharedPreferences reminders = screen.getSharedPreferences("payment_reminders_v1", 0);
        // Each click toggles its option: the local notification goes off and Telegram reminders go
        // on.
        find(screen, "Notification on this phone").performClick();
        find(screen, "Send reminders to my Telegram").performClick();
        assertFalse(reminders.getBoolean("local", true));
        assertTrue(NotificationSettings.isTelegramEnabled(screen));
        // last_result and last_at are written directly to check how the status text maps them. A
        // result of sent reads as Accepted by Telegram.
        reminders.edit().putString("last_result", "sent").putLong("last_at", 1).commit();
        find(screen, "Refresh status").performClick();
        assertTrue(screen.statusView.getText().toString().startsWith("Accepted by Telegram\n"));
        reminders.edit().putString("last_result", "rejected").commit();
        // The license check disables its button until it finishes, and the status is then rebuilt
        // from the rejected result.
        clickAndAwait(find(screen, "Check license now"));
        assertTrue(screen.statusView.getText().toString().startsWith("Telegram rejected"));
        find(screen, "Back").performClick();
        assertTrue(screen.isFinishing());
    }
}
