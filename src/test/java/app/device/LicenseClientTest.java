package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import androidx.appcompat.app.AppCompatDelegate;

import com.garsarex.forwarder.UpdateActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import core.CoreUtils;
import core.DeviceIdentity;
import keystore.AndroidKeyStoreStandIn;
import kotlin.Unit;
import licenseserver.LicenseServerStandIn;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class LicenseClientTest {
    private Application context;

    @Before
    public void setUp() {
        LicenseServerStandIn.start();
        AndroidKeyStoreStandIn.install();
        context = RuntimeEnvironment.getApplication();
        LicenseServerStandIn.clearRequests();
    }

    @After
    public void tearDown() {
        LicenseServerStandIn.setDown(false);
        LicenseServerStandIn.refuseWith(null, null);
    }

    private SharedPreferences prefs() {
        return new AppSettings(context).preferences;
    }

    private void consent() {
        prefs().edit().putString("privacy_notice_read_version", "1.2").putString("privacy_consent_version", "1.2").putString("terms_accepted_version", "1.2").commit();
    }

    private static JSONObject reply() throws JSONException {
        return new JSONObject().put("ok", true).put("session_token", "tok").put("license_id", "L-7").put("customer", "Ann").put("checked_at", 1_700_000_000_000L);
    }

    private static void verify(String publicKey, String text, String signature) throws Exception {
        PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(key);
        verifier.update(text.getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.decode(signature, Base64.NO_WRAP)));
    }

    private static String sha256Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void checkLicenseSendsASignedCheckAndReturnsTheRefusal() throws Exception {
        assertEquals("consent_required", LicenseClient.INSTANCE.checkLicense(context).errorCode);
        consent();
        assertEquals("not_activated", LicenseClient.INSTANCE.checkLicense(context).errorCode);
        assertNull(LicenseServerStandIn.takeRequestNow());
        new AppSettings(context).putSecureString("remote_license_token", "tok");

        LicenseResult result = LicenseClient.INSTANCE.checkLicense(context);

        assertEquals(LicenseServerStandIn.ERROR, result.errorCode);
        assertFalse(result.success);
        Map<String, String> request = LicenseServerStandIn.takeRequest();
        assertEquals("POST", request.get("method"));
        assertEquals("/api/v1/check", request.get("path"));
        assertEquals("Bearer tok", request.get("authorization"));
        String publicKey = CoreUtils.getDevicePublicKey();
        assertEquals(publicKey, request.get("x-device-key"));
        String body = request.get("body");
        verify(publicKey, "/api/v1/check\n" + request.get("x-timestamp") + "\n" + request.get("x-nonce") + "\n" + sha256Hex(body), request.get("x-signature"));
        JSONObject json = new JSONObject(body);
        assertEquals(DeviceIdentity.getDeviceCode(context), json.getString("device_code"));
        assertEquals(publicKey, json.getString("device_public_key"));
        verify(publicKey, json.getString("device_code") + "\n2.23.0", json.getString("device_proof"));
    }

    @Test
    public void aNetworkFailureSucceedsOnlyWhileTheStoredLicenseIsValid() throws Exception {
        consent();
        LicenseClient.saveLicenseResponse(context, reply(), true);
        LicenseServerStandIn.setDown(true);

        LicenseResult offline = LicenseClient.INSTANCE.checkLicense(context);
        assertEquals("network_error", offline.errorCode);
        assertTrue(offline.success);

        context.getSharedPreferences("license_clock_v2", 0).edit().remove("server").commit();
        LicenseResult lapsed = LicenseClient.INSTANCE.checkLicense(context);
        assertEquals("network_error", lapsed.errorCode);
        assertFalse(lapsed.success);
    }

    @Test
    public void updateRequiredAndBlockingRefusalsAreStored() throws Exception {
        consent();
        new AppSettings(context).putSecureString("remote_license_token", "tok");
        LicenseServerStandIn.refuseWith("update_required", "{\"update_url\": \"/dl/app.apk\", \"latest_version\": \"2.30.0\"}");
        assertEquals("update_required", LicenseClient.INSTANCE.checkLicense(context).errorCode);
        assertTrue(prefs().getBoolean("update_required", false));
        assertEquals(LicenseClient.serverUrl + "/dl/app.apk", new AppSettings(context).getUpdateUrl());
        assertEquals("2.30.0", new AppSettings(context).getLatestVersion());
        assertEquals("update_required", new AppSettings(context).getLicenseStatus());

        LicenseServerStandIn.refuseWith("blocked", null);
        assertEquals("blocked", LicenseClient.INSTANCE.checkLicense(context).errorCode);
        assertEquals("blocked", new AppSettings(context).getLicenseStatus());
        assertFalse(prefs().getBoolean("remote_license_verified", true));
        // An activation refused as blocked leaves the stored status alone.
        prefs().edit().putString("remote_license_status", "active").commit();
        LicenseClient.postLicenseRequest(context, "/api/v2/activate-link", new JSONObject(), null, true);
        assertEquals("active", new AppSettings(context).getLicenseStatus());
    }

    private static Unit add(List<LicenseResult> results, LicenseResult result) {
        results.add(result);
        return Unit.INSTANCE;
    }

    private static void await(List<LicenseResult> results, int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, results.size());
    }

    @Test
    public void requestLicenseCheckSharesOneCheckWithEveryListener() throws Exception {
        List<LicenseResult> results = new ArrayList<>();
        synchronized (LicenseClient.INSTANCE) {
            // While a check is held up, a second request only queues its listener.
            LicenseClient.requestLicenseCheck(context, r -> add(results, r));
            LicenseClient.requestLicenseCheck(context, r -> add(results, r));
            assertTrue(LicenseClient.checkRunning);
        }
        await(results, 2);
        assertSame(results.get(0), results.get(1));
        assertEquals("consent_required", results.get(0).errorCode);
        assertFalse(LicenseClient.checkRunning);
    }

    @Test
    public void aCheckThatThrowsStillEndsSoTheNextRequestChecksAgain() throws Exception {
        Context broken = new ContextWrapper(context) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                throw new IllegalStateException("storage gone");
            }
        };
        List<LicenseResult> results = new ArrayList<>();
        LicenseClient.requestLicenseCheck(broken, r -> add(results, r));
        await(results, 1);
        assertEquals("check_failed", results.get(0).errorCode);
        assertFalse(results.get(0).success);
        assertFalse(LicenseClient.checkRunning);
        LicenseClient.requestLicenseCheck(context, r -> add(results, r));
        await(results, 2);
        assertEquals("consent_required", results.get(1).errorCode);
    }

    @Test
    public void storedLicenseNeedsTokenStatusCheckTrustedTimeAndAnUnexpiredDay() throws Exception {
        // Day 19675 is the server's checked_at (1,700,000,000,000 ms) in whole days.
        LicenseClient.saveLicenseResponse(context, reply().put("expires_day", 19675), true);
        LicenseDetails valid = LicenseClient.getStoredLicense(context);
        assertNotNull(valid);
        assertEquals("Ann", valid.customer);
        assertEquals(19675, valid.expiryDay);

        SharedPreferences clock = context.getSharedPreferences("license_clock_v2", 0);
        long wall = clock.getLong("wall", 0);
        clock.edit().putLong("wall", System.currentTimeMillis() + 3_600_000L).commit();
        assertNull("wall clock set back", LicenseClient.getStoredLicense(context));
        clock.edit().putLong("wall", System.currentTimeMillis() - 25 * 3_600_000L).commit();
        assertNull("grace hours passed", LicenseClient.getStoredLicense(context));
        clock.edit().putLong("wall", wall).remove("server").commit();
        assertNull("no clock snapshot", LicenseClient.getStoredLicense(context));

        LicenseClient.saveLicenseResponse(context, reply().put("expires_day", 19674), true);
        assertNull("expired day", LicenseClient.getStoredLicense(context));
        LicenseClient.saveLicenseResponse(context, reply(), true);
        prefs().edit().putLong("remote_license_last_check_ms", 0).commit();
        assertNull("never checked", LicenseClient.getStoredLicense(context));
        LicenseClient.saveLicenseResponse(context, reply().put("status", "expired"), true);
        assertNull("status not active", LicenseClient.getStoredLicense(context));
        LicenseClient.saveLicenseResponse(context, reply().put("session_token", " "), true);
        assertNull("blank token", LicenseClient.getStoredLicense(context));
    }

    private static String repeat(char c, int count) {
        return new String(new char[count]).replace('\0', c);
    }

    @Test
    public void saveLicenseResponseStoresTheReplyAndNotifies() throws Exception {
        prefs().edit().putBoolean("update_required", true).commit();
        context.getSharedPreferences("notify_appearance", 0).edit().putInt("theme", AppCompatDelegate.MODE_NIGHT_YES).commit();
        String banner = "/banners/" + repeat('a', 64) + ".jpg";
        JSONObject json = reply().put("offline_grace_hours", 500).put("info_message", repeat('m', 2100)).put("info_button_label", repeat('l', 100)).put("info_button_url", repeat('u', 600)).put("info_banner_url", banner).put("update_url", "/dl/app.apk").put("status", "paused");
        try {
            LicenseClient.saveLicenseResponse(context, json, false);
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
        SharedPreferences p = prefs();
        assertEquals("L-7", p.getString("remote_license_id", null));
        assertEquals("Ann", p.getString("remote_license_customer", null));
        assertEquals(24, p.getInt("remote_license_grace_hours", 0));
        assertEquals(2000, p.getString("remote_info_message", "").length());
        assertEquals(80, p.getString("remote_info_button_label", "").length());
        assertEquals(500, p.getString("remote_info_button_url", "").length());
        assertEquals(banner, p.getString("remote_info_banner_url", null));
        assertEquals(LicenseClient.serverUrl + "/dl/app.apk", p.getString("app_update_url", null));
        assertEquals("active", p.getString("remote_license_status", null));
        assertFalse(p.getBoolean("update_required", true));
        assertEquals("", new AppSettings(context).getLicenseToken());

        JSONObject second = reply().put("offline_grace_hours", -5).put("info_banner_url", "https://cdn.example" + banner).put("status", "expired");
        second.remove("customer");
        LicenseClient.saveLicenseResponse(context, second, false);
        assertEquals(1, p.getInt("remote_license_grace_hours", 0));
        assertEquals("", p.getString("remote_info_banner_url", null));
        assertEquals("Ann", p.getString("remote_license_customer", null));
        assertEquals("expired", p.getString("remote_license_status", null));
    }

    @Test
    public void aNewerVersionPostsTheUpdateNotificationThatOpensUpdateActivity() throws Exception {
        Shadows.shadowOf(context).grantPermissions("android.permission.POST_NOTIFICATIONS");
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        JSONObject update = reply().put("update_url", "https://dl.example/app.apk").put("update_sha256", repeat('b', 64));
        LicenseClient.saveLicenseResponse(context, update.put("latest_version", "2.23.0"), false);
        assertEquals(0, Shadows.shadowOf(manager).size());

        LicenseClient.saveLicenseResponse(context, update.put("latest_version", "2.23.1"), false);
        Notification notification = Shadows.shadowOf(manager).getNotification(902);
        assertNotNull(notification);
        assertEquals("Version 2.23.1 is ready to install", Shadows.shadowOf(notification).getContentText().toString());
        assertEquals(UpdateActivity.class.getName(), Shadows.shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void activationRefusesLocallyAndKeepsItsSessionTokenForRetries() throws Exception {
        String token = repeat('c', 64);
        assertEquals("consent_required", LicenseClient.INSTANCE.activateLink(context, token, "1").errorCode);
        assertEquals("consent_required", LicenseClient.INSTANCE.requestActivation(context, "R1", false).errorCode);
        consent();
        assertEquals("invalid_activation_link", LicenseClient.INSTANCE.activateLink(context, token.toUpperCase(), "1").errorCode);
        assertNull(LicenseServerStandIn.takeRequestNow());

        assertEquals(LicenseServerStandIn.ERROR, LicenseClient.INSTANCE.activateLink(context, token, " 123 ").errorCode);
        String session = new AppSettings(context).getSecureString("activation_link_" + token);
        assertEquals(64, session.length());
        JSONObject first = new JSONObject(LicenseServerStandIn.takeRequest().get("body"));
        assertEquals(session, first.getString("session_token"));
        assertEquals("123", first.getString("email_code"));
        LicenseClient.INSTANCE.activateLink(context, token, "123");
        assertEquals(session, new JSONObject(LicenseServerStandIn.takeRequest().get("body")).getString("session_token"));

        for (boolean recovery : new boolean[] {false, true}) {
            assertEquals(LicenseServerStandIn.ERROR, LicenseClient.INSTANCE.requestActivation(context, "R1", recovery).errorCode);
            Map<String, String> request = LicenseServerStandIn.takeRequest();
            assertEquals(recovery ? "/api/v2/recovery-request" : "/api/v2/activation-request", request.get("path"));
            String stored = new AppSettings(context).getSecureString((recovery ? "recovery_request_session_" : "activation_request_session_") + "R1");
            assertEquals(stored, new JSONObject(request.get("body")).getString("session_token"));
            LicenseClient.INSTANCE.requestActivation(context, "R1", recovery);
            assertEquals(stored, new JSONObject(LicenseServerStandIn.takeRequest().get("body")).getString("session_token"));
        }
    }
}
