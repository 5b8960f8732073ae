/*
 * Tests LicenseClient together with the statically imported server helpers. It covers the signed
 * check request, one check shared by two callers, the rules for a stored licence, what saving a
 * reply changes, and the reuse of activation session tokens. Each test starts with the recorded
 * requests cleared; saved preferences live in the shared application, so every test writes what it
 * needs.
 */
package app.device;

import static app.device.LicenseClient.*;
import static licenseserver.LicenseServerStandIn.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.appcompat.app.AppCompatDelegate;

import com.garsarex.forwarder.UpdateActivity;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;

import core.CoreUtils;
import core.DeviceIdentity;
import kotlin.Unit;
import okio.ByteString;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class LicenseClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppSettings settings = new AppSettings(app);

    @Before
    public void setUp() {
        clearRequests();
    }

    private void consent() {
        // Marks version 1.2 of the privacy notice, the consent and the terms as accepted. Without
        // this, the check and activation stop at consent_required, as the first assertions show.
        settings.preferences.edit().putString("privacy_notice_read_version", "1.2").putString("privacy_consent_version", "1.2").putString("terms_accepted_version", "1.2").commit();
    }

    private static JSONObject reply() throws Exception {
        // A minimal accepted reply: a session token and a checked_at time in milliseconds.
        return new JSONObject().put("session_token", "tok").put("checked_at", 1_700_000_000_000L);
    }

    private LicenseDetails saveAndGet(JSONObject reply) throws Exception {
        saveLicenseResponse(app, reply, true);
        return getStoredLicense(app);
    }

    private String check() {
        LicenseResult result = INSTANCE.checkLicense(app);
        return result.errorCode + " " + result.success;
    }

    private static void verify(String text, String signature) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(CoreUtils.getDevicePublicKey()))));
        verifier.update(text.getBytes());
        assertTrue(verifier.verify(Base64.getDecoder().decode(signature)));
    }

    @Test
    public void checkSendsASignedRequest() throws Exception {
        // The check stops first at missing consent, then at a missing licence, and only reaches
        // the server once a reply has been saved.
        assertEquals("consent_required false", check());
        consent();
        assertEquals("not_activated false", check());
        saveLicenseResponse(app, reply(), true);
        assertEquals(ERROR + " false", check());
        // The next lines check the request the server recorded, not the ERROR result.
        Map<String, String> request = takeRequest();
        JSONObject json = new JSONObject(request.get("body"));
        // One string compares the method, the path, the bearer token from the saved reply, the
        // device key header and the device code in the body.
        assertEquals("POST /api/v1/check Bearer tok " + CoreUtils.getDevicePublicKey() + " " + DeviceIdentity.getDeviceCode(app),
                request.get("method") + " " + request.get("path") + " " + request.get("authorization") + " " + request.get("x-device-key") + " " + json.get("device_code"));
        // The signature must verify over the path, timestamp, nonce and the hex SHA-256 of the
        // body, rebuilt exactly as RequestSigner builds them.
        verify("/api/v1/check\n" + request.get("x-timestamp") + "\n" + request.get("x-nonce") + "\n" + ByteString.encodeUtf8(request.get("body")).sha256().hex(), request.get("x-signature"));
        // The proof covers the device code and 2.23.0, the value of ClientSupport.APP_VERSION.
        verify(json.get("device_code") + "\n2.23.0", json.getString("device_proof"));
        // With the server down the check reports network_error with success true, but once the
        // license_clock_v2 preferences are cleared the same failure gives false.
        setDown(true);
        assertEquals("network_error true", check());
        app.getSharedPreferences("license_clock_v2", 0).edit().clear().commit();
        assertEquals("network_error false", check());

        setDown(false);
        // A refusal with update_required or blocked is stored as the licence status.
        for (String code : new String[] {"update_required", "blocked"}) {
            refuseWith(code, null);
            check();
            assertEquals(code, settings.getLicenseStatus());
        }
        refuseWith(null, null);
    }

    @Test
    public void requestsShareOneCheck() throws Exception {
        // A context whose getApplicationContext returns null; the shared result below is
        // check_failed.
        Context broken = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return null;
            }
        };
        ArrayList<LicenseResult> results = new ArrayList<>();
        // The two requests come from different contexts, yet they must receive the very same
        // result object, so the second one joins the check of the first instead of starting its
        // own.
        synchronized (INSTANCE) {
            requestLicenseCheck(broken, result -> { results.add(result); return Unit.INSTANCE; });
            requestLicenseCheck(app, result -> { results.add(result); return Unit.INSTANCE; });
        }
        // Up to 500 rounds of 10 ms: each sleep gives the background check time to finish, and
        // each idle runs the listeners posted to the main looper.
        for (int i = 0; i < 500 && results.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(app.getMainLooper()).idle();
        }
        assertSame(results.get(0), results.get(1));
        assertEquals("check_failed", results.get(0).errorCode);
        // The flag has been reset after delivery, so a later request can start a new check.
        assertFalse(checkRunning);
    }

    @Test
    public void storedLicenseRules() throws Exception {
        // One day decides the outcome: expires_day 19675 is stored and returned, while 19674 gives
        // no licence.
        assertEquals(19675, saveAndGet(reply().put("expires_day", 19675)).expiryDay);
        assertNull(saveAndGet(reply().put("expires_day", 19674)));
        // An expired status or a blank token also leaves no stored licence.
        assertNull(saveAndGet(reply().put("status", "expired")));
        assertNull(saveAndGet(reply().put("session_token", " ")));
        saveAndGet(reply());
        // Zeroing the last check time makes the stored licence unusable.
        settings.preferences.edit().putLong("remote_license_last_check_ms", 0).commit();
        assertNull(getStoredLicense(app));
        // Moving the saved wall clock one hour ahead of the real time, or 25 hours behind it, also
        // makes the stored licence unusable.
        for (long shift : new long[] {3_600_000, -25 * 3_600_000}) {
            saveAndGet(reply());
            app.getSharedPreferences("license_clock_v2", 0).edit().putLong("wall", System.currentTimeMillis() + shift).commit();
            assertNull(getStoredLicense(app));
        }
    }

    @Test
    public void saveStoresAndNotifies() throws Exception {
        // The granted permission lets notification 902 be posted so it can be inspected at the
        // end.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        settings.preferences.edit().putBoolean("update_required", true).commit();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        // The assertions below show what saving this reply does. Grace hours become 24, the paused
        // status is stored as active, and the update flag is cleared. The relative update URL is
        // prefixed with serverUrl, no token is saved, and the night mode set above goes back to
        // following the system.
        saveLicenseResponse(app, reply().put("offline_grace_hours", 500).put("update_url", "/dl/app.apk").put("update_sha256", "b".repeat(64)).put("latest_version", "2.23.1").put("status", "paused"), false);
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertEquals("24 active false", settings.preferences.getInt("remote_license_grace_hours", 0) + " " + settings.getLicenseStatus() + " " + settings.preferences.getBoolean("update_required", true));
        assertEquals(serverUrl + "/dl/app.apk", settings.getUpdateUrl());
        assertEquals("", settings.getLicenseToken());
        assertEquals(UpdateActivity.class.getName(), shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(902).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void activationReusesItsSessionToken() throws Exception {
        // The 64-character lower-case token is accepted once consent is given, while its
        // upper-case copy is rejected as invalid_activation_link.
        String token = "c".repeat(64);
        assertEquals("consent_required", INSTANCE.activateLink(app, token, "1").errorCode);
        consent();
        assertEquals("invalid_activation_link", INSTANCE.activateLink(app, token.toUpperCase(), "1").errorCode);
        // Each activation and each recovery request is sent twice.
        INSTANCE.activateLink(app, token, "1");
        INSTANCE.activateLink(app, token, "1");
        INSTANCE.requestActivation(app, "R1", true);
        INSTANCE.requestActivation(app, "R1", true);
        // The key list repeats because both sends of a pair must carry the token now saved under
        // that key, so the repeated request reuses the stored token instead of making a new one.
        for (String key : new String[] {"activation_link_" + token, "activation_link_" + token, "recovery_request_session_R1", "recovery_request_session_R1"}) {
            assertEquals(settings.getSecureString(key), new JSONObject(takeRequest().get("body")).getString("session_token"));
        }
    }
}
