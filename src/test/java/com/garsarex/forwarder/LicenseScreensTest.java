package com.garsarex.forwarder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.device.LicenseClient;
import core.DeviceIdentity;
import keystore.AndroidKeyStoreStandIn;
import licenseserver.LicenseServerStandIn;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import settings.AppSettings;
import settings.NotificationSettings;

@RunWith(RobolectricTestRunner.class)
public class LicenseScreensTest {
    private Application context;

    @Before
    public void setUp() {
        LicenseServerStandIn.start();
        AndroidKeyStoreStandIn.install();
        context = RuntimeEnvironment.getApplication();
        LicenseServerStandIn.clearRequests();
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View find(Activity activity, String text) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        for (View view : views) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    private static void awaitEnabled(View button) throws InterruptedException {
        for (int i = 0; i < 500 && !button.isEnabled(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(button.isEnabled());
    }

    private void consentAndToken() {
        AppSettings settings = new AppSettings(context);
        settings.preferences.edit().putString("privacy_notice_read_version", "1.2").putString("privacy_consent_version", "1.2").putString("terms_accepted_version", "1.2").commit();
        settings.putSecureString("remote_license_token", "tok");
    }

    @Test
    public void updateScreenShowsVersionsStateAndOpensTheUpdateUrl() {
        new AppSettings(context).preferences.edit().putString("latest_available_version", "2.24.0").putString("app_update_url", "https://dl.example/app.apk").commit();
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertNotNull(find(activity, "Installed version: 2.23.0"));
        assertNotNull(find(activity, "Latest version: 2.24.0"));
        assertNotNull(find(activity, "Version 2.24.0 is available"));
        find(activity, "Download the update").performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://dl.example/app.apk", opened.getDataString());

        new AppSettings(context).preferences.edit().putBoolean("update_required", true).remove("app_update_url").commit();
        UpdateActivity required = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertNotNull(find(required, "An update is required to keep using the app"));
        assertNull(find(required, "Download the update"));
    }

    @Test
    public void licenseStatusShowsTheLicenceCopiesTheCodeRefreshesAndOpensUpdates() throws Exception {
        LicenseStatusActivity activity = Robolectric.buildActivity(LicenseStatusActivity.class).setup().get();
        String code = DeviceIdentity.getDeviceCode(context);
        assertEquals("Not activated", activity.binding.textValidity.getText().toString());
        assertEquals("Device code: " + code, activity.binding.textDeviceCode.getText().toString());
        assertEquals("Installed version: 2.23.0", activity.binding.textInstalledVersion.getText().toString());
        assertEquals("The app is up to date", activity.binding.textUpdateStatus.getText().toString());
        activity.binding.buttonCopyDeviceCode.performClick();
        assertEquals(code, context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        activity.binding.buttonCheckUpdates.performClick();
        assertEquals(UpdateActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Refresh checks with the server (the stand-in refuses with update_required) and redraws.
        consentAndToken();
        LicenseServerStandIn.refuseWith("update_required", "{\"latest_version\": \"2.24.0\"}");
        try {
            activity.binding.buttonRefreshLicense.performClick();
            assertFalse(activity.binding.buttonRefreshLicense.isEnabled());
            awaitEnabled(activity.binding.buttonRefreshLicense);
        } finally {
            LicenseServerStandIn.refuseWith(null, null);
        }
        assertEquals("/api/v1/check", LicenseServerStandIn.takeRequest().get("path"));
        assertEquals("An update is required to keep using the app", activity.binding.textUpdateStatus.getText().toString());

        // A stored licence (saved directly, as a successful reply would) is shown.
        LicenseClient.saveLicenseResponse(context, new JSONObject().put("license_id", "L-7").put("customer", "Ann").put("expires_day", 19700).put("checked_at", 1_700_000_000_000L), false);
        activity.render();
        assertEquals("Customer: Ann", activity.binding.textCustomer.getText().toString());
        assertEquals("License: L-7", activity.binding.textLicenseId.getText().toString());
        assertTrue(activity.binding.textValidity.getText().toString().startsWith("Valid until: "));
        assertTrue(activity.binding.textValidity.getText().toString().contains("2023"));
    }

    @Test
    public void paymentRemindersSwitchesStatusRefreshCheckAndBack() throws Exception {
        context.getSharedPreferences("payment_reminders_v1", 0).edit().putString("last_result", "rejected").commit();
        PaymentRemindersActivity activity = Robolectric.buildActivity(PaymentRemindersActivity.class).setup().get();
        assertEquals("Telegram rejected the request. Check your bot and Chat ID.", activity.statusView.getText().toString());

        MaterialSwitch local = (MaterialSwitch) find(activity, "Notification on this phone");
        MaterialSwitch telegram = (MaterialSwitch) find(activity, "Send reminders to my Telegram");
        assertTrue(local.isChecked());
        assertFalse(telegram.isChecked());
        local.performClick();
        telegram.performClick();
        assertFalse(context.getSharedPreferences("payment_reminders_v1", 0).getBoolean("local", true));
        assertTrue(NotificationSettings.isTelegramEnabled(context));

        context.getSharedPreferences("payment_reminders_v1", 0).edit().putString("last_result", "sent").putLong("last_at", 1_700_000_000_000L).commit();
        find(activity, "Refresh status").performClick();
        assertTrue(activity.statusView.getText().toString().startsWith("Accepted by Telegram\n"));

        context.getSharedPreferences("payment_reminders_v1", 0).edit().putString("last_result", "pending").remove("last_at").commit();
        consentAndToken();
        View check = find(activity, "Check license now");
        check.performClick();
        assertFalse(check.isEnabled());
        awaitEnabled(check);
        Map<String, String> request = LicenseServerStandIn.takeRequest();
        assertEquals("/api/v1/check", request.get("path"));
        assertEquals("Result unconfirmed. No automatic retry.", activity.statusView.getText().toString());

        find(activity, "Back").performClick();
        assertTrue(activity.isFinishing());
    }
}
