/*
 * Talks to a license server over HTTPS and mirrors its answers into app preferences. Link
 * activation, activation or recovery requests, and periodic checks each require policy version
 * "1.2" to be accepted. Each builds a JSON payload and passes it to postLicenseRequest, which
 * signs and posts it and, on success, hands the reply to saveLicenseResponse. That method writes
 * license, clock, update and info-message fields, and it may post an update notification; some
 * error replies mark the license unverified or flag an update as required. getStoredLicense
 * answers offline from saved state, and requestLicenseCheck queues listeners so that only one
 * background check is started at a time.
 */
package app.device;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import okhttp3.ResponseBody;
import okhttp3.RequestBody;
import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import com.garsarex.forwarder.R;
import com.garsarex.forwarder.UpdateActivity;
import core.CoreUtils;
import core.DeviceIdentity;
import kotlin.jvm.functions.Function1;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import kotlin.Unit;
import app.support.PrefsChangeNotifier;
import kotlin.collections.CollectionsKt;
import androidx.core.app.NotificationCompat;
import settings.AppSettings;
import settings.RequestSigner;
import support.ClientSupport;
import tasks.ContextRunnable;
import kotlin.text.StringsKt;
import androidx.core.content.ContextCompat;
import kotlin.ranges.RangesKt;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class LicenseClient {
    /**
     * callTimeout caps the whole call at 10 seconds, so it bounds the request even though
     * connecting alone is allowed 12.
     */
    public static final OkHttpClient httpClient;
    public static final MediaType jsonMediaType;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(12L, unit);
        builder.readTimeout(8L, unit);
        builder.writeTimeout(10L, unit);
        builder.callTimeout(10L, unit);
        httpClient = new OkHttpClient(builder);
        jsonMediaType = MediaType.get("application/json; charset=utf-8");
    }

    /**
     * Singleton whose monitor serializes the synchronized activation and check methods, so they
     * run one at a time per process.
     */
    public static final LicenseClient INSTANCE = new LicenseClient();

    /**
     * Guards pendingListeners and checkRunning.
     */
    public static final Object lock = new Object();

    /**
     * Listeners waiting for the running check; requestLicenseCheck appends to it under lock.
     */
    public static final java.util.ArrayList pendingListeners = new java.util.ArrayList();

    /**
     * Base URL read from a JVM system property, with a default. Paths such as "/api/v1/check" are
     * appended by plain concatenation, so a trailing slash here would produce "//api/v1/check".
     */
    public static final String serverUrl = System.getProperty("forwarder.server_url", "https://license-server.example");

    /**
     * True once a check thread has been started; it is read and set under lock here.
     */
    public static boolean checkRunning;

    /**
     * The first caller sets checkRunning and starts a thread named "notify-license-check" with the
     * application context. Callers arriving while checkRunning is true only add their listener and
     * return. The thread is started outside the lock, so the lock covers only the list and flag
     * update.
     */
    public static void requestLicenseCheck(Context context, Function1<LicenseResult, Unit> listener) {
        Context appContext = context.getApplicationContext();
        synchronized (lock) {
            pendingListeners.add(listener);
            if (checkRunning) {
                return;
            }
            checkRunning = true;
        }
        new Thread(new ContextRunnable(appContext, 4), "notify-license-check").start();
    }

    /**
     * Answers from saved state without any network call. It returns null unless there is a
     * non-blank token, an "active" status, a recorded last check, a trusted time, and a current
     * day within expiry.
     */
    public static LicenseDetails getStoredLicense(Context context) {
        AppSettings settings = new AppSettings(context);
        if (StringsKt.isBlank(settings.getLicenseToken()) || !settings.getLicenseStatus().equals("active")) {
            return null;
        }
        SharedPreferences sharedPreferences = (SharedPreferences) settings.preferences;
        if (sharedPreferences.getLong("remote_license_last_check_ms", 0L) <= 0) {
            return null;
        }
        // Trusted time comes from CoreUtils using the saved grace hours, or 24 if none were saved.
        // A null result means no time can be trusted, and it is treated as unlicensed.
        Long trustedNow = CoreUtils.getTrustedTimeMillis(context, sharedPreferences.getInt("remote_license_grace_hours", 24));
        if (trustedNow == null) {
            return null;
        }
        long nowMillis = trustedNow;
        long expiryDay = sharedPreferences.getLong("remote_license_expiry_day", 0L);
        // Expiry is a count of days since the epoch, and 0 means no expiry. For example, now =
        // 1,728,000,000,000 ms is day 20000, so expiryDay 20000 still passes and 19999 returns
        // null.
        if (expiryDay == 0 || nowMillis / 86400000 <= expiryDay) {
            String customer = sharedPreferences.getString("remote_license_customer", null);
            if (customer == null) {
                customer = "";
            }
            return new LicenseDetails(customer, expiryDay);
        }
        return null;
    }

    public static boolean isServerConfigured() {
        return StringsKt.startsWith(serverUrl, "https://", false);
    }

    /**
     * Posts body to serverUrl + path and maps the reply to a LicenseResult. The activation flag
     * decides whether a session token is saved on success and which error codes change stored
     * state.
     */
    public static LicenseResult postLicenseRequest(Context context, String path, JSONObject body, String bearerToken, boolean activation) {
        try {
            LicenseResult result;
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(serverUrl.concat(path));
            String bodyText = body.toString();
            requestBuilder.method("POST", RequestBody.create(bodyText, jsonMediaType));
            requestBuilder.header("Accept", "application/json");
            // The bearer header is added only for a non-null, non-blank token; activation calls
            // pass null.
            if (bearerToken != null && !StringsKt.isBlank(bearerToken)) {
                requestBuilder.header("Authorization", "Bearer ".concat(bearerToken));
            }
            String signedText = body.toString();
            // RequestSigner signs the same path and JSON text that make up the request, so the two
            // must stay identical.
            RequestSigner.sign(requestBuilder, path, signedText);
            Response response = httpClient.newCall(requestBuilder.build()).execute();
            try {
                ResponseBody responseBody = response.body();
                String responseText = responseBody != null ? responseBody.string() : null;
                if (responseText == null) {
                    responseText = "";
                }
                // A blank body parses as "{}", so a failure with no body yields "server_error". A
                // non-JSON body throws and ends in the outer catch as "network_error".
                JSONObject json = new JSONObject(StringsKt.isBlank(responseText) ? "{}" : responseText);
                // Success needs both an HTTP 2xx status and "ok": true in the JSON.
                if (response.isSuccessful() && json.optBoolean("ok")) {
                    // If saving throws, for example when "checked_at" is missing, fields written
                    // before that point stay saved and the call reports "network_error".
                    saveLicenseResponse(context, json, activation);
                    result = new LicenseResult("", true);
                } else {
                    String error = json.optString("error", "server_error");
                    // "update_required" is handled for activations as well as checks. It sets the
                    // update flag, stores the update URL, version and hash (keeping saved values
                    // when they are absent), and marks the license unverified.
                    if (Objects.equals(error, "update_required")) {
                        AppSettings settings = new AppSettings(context);
                        SharedPreferences sharedPreferences = (SharedPreferences) settings.preferences;
                        SharedPreferences.Editor requiredEditor = sharedPreferences.edit();
                        requiredEditor.putBoolean("update_required", true);
                        requiredEditor.apply();
                        String updateUrl = json.optString("update_url", settings.getUpdateUrl());
                        // A relative URL is made absolute; for example, "/apk/app.apk" becomes
                        // serverUrl + "/apk/app.apk".
                        if (StringsKt.startsWith(updateUrl, "/", false)) {
                            updateUrl = serverUrl.concat(updateUrl);
                        }
                        SharedPreferences.Editor urlEditor = sharedPreferences.edit();
                        urlEditor.putString("app_update_url", updateUrl);
                        urlEditor.apply();
                        String latestVersion = json.optString("latest_version", settings.getLatestVersion());
                        SharedPreferences.Editor versionEditor = sharedPreferences.edit();
                        versionEditor.putString("latest_available_version", latestVersion);
                        versionEditor.apply();
                        settings.setUpdateSha256(json.optString("update_sha256", settings.getUpdateSha256()));
                        AppSettings statusSettings = new AppSettings(context);
                        SharedPreferences.Editor statusEditor = ((SharedPreferences) statusSettings.preferences).edit();
                        statusEditor.putString("remote_license_status", error);
                        statusEditor.apply();
                        statusSettings.setLicenseVerified(false);
                    } else if (!activation && CollectionsKt.listOf(new String[]{"device_replaced", "blocked", "expired",
                            "version_rollback_blocked"}).contains(error)) {
                        // Reached only on a check. During activation these four codes are returned
                        // without touching stored state.
                        AppSettings statusSettings = new AppSettings(context);
                        SharedPreferences.Editor statusEditor = ((SharedPreferences) statusSettings.preferences).edit();
                        statusEditor.putString("remote_license_status", error);
                        statusEditor.apply();
                        statusSettings.setLicenseVerified(false);
                    }
                    result = new LicenseResult(error, false);
                }
            } catch (Throwable t) {
                // Closes the response, keeping t as the primary exception if closing also fails,
                // then rethrows so the outer catch maps it.
                CloseableKt.closeFinally(response, t);
                throw t;
            }
            CloseableKt.closeFinally(response, null);
            return result;
        } catch (Exception e) {
            // a still valid stored license keeps the app usable while offline
            boolean hasValidLicense = !activation && getStoredLicense(context) != null;
            // Any exception, including timeouts and JSON errors, yields "network_error". It counts
            // as success only for a check that still has a valid stored license, never for an
            // activation.
            return new LicenseResult("network_error", hasValidLicense);
        }
    }

    /**
     * Writes each license field from a successful reply with one apply per key, notifies
     * preference listeners once at the end, and may post an update notification. Among the JSON
     * reads, only getLong("checked_at") can throw JSONException; the other keys fall back to saved
     * or fixed defaults.
     */
    public static void saveLicenseResponse(Context context, JSONObject json, boolean activation) throws JSONException {
        AppSettings settings = new AppSettings(context);
        // The session token is replaced only on activation; a check keeps the existing one.
        if (activation) {
            String sessionToken = json.optString("session_token");
            SharedPreferences.Editor tokenEditor = settings.getSecurePreferences().edit();
            tokenEditor.putString("remote_license_token", sessionToken);
            tokenEditor.apply();
        }
        String licenseId = json.optString("license_id", settings.getLicenseId());
        SharedPreferences sharedPreferences = (SharedPreferences) settings.preferences;
        SharedPreferences.Editor licenseIdEditor = sharedPreferences.edit();
        licenseIdEditor.putString("remote_license_id", licenseId);
        licenseIdEditor.apply();
        String storedCustomer = sharedPreferences.getString("remote_license_customer", null);
        if (storedCustomer == null) {
            storedCustomer = "";
        }
        String customer = json.optString("customer", storedCustomer);
        SharedPreferences.Editor customerEditor = sharedPreferences.edit();
        customerEditor.putString("remote_license_customer", customer);
        customerEditor.apply();
        long expiryDay = json.optLong("expires_day", 0L);
        SharedPreferences.Editor expiryEditor = sharedPreferences.edit();
        expiryEditor.putLong("remote_license_expiry_day", expiryDay);
        expiryEditor.apply();
        // The two clamps leave the stored value in 1..24: 0 becomes 1, 48 becomes 24, and 12 stays
        // 12.
        int graceHours = RangesKt.coerceIn(json.optInt("offline_grace_hours", 24), 0, 24);
        SharedPreferences.Editor graceEditor = sharedPreferences.edit();
        graceEditor.putInt("remote_license_grace_hours", RangesKt.coerceIn(graceHours, 1, 168));
        graceEditor.apply();
        long serverTime = json.getLong("checked_at");
        // Records device uptime, wall clock, server time and boot count (-1 when the setting is
        // absent) in a separate "license_clock_v2" file. commit writes synchronously, unlike the
        // apply calls around it.
        context.getSharedPreferences("license_clock_v2", 0).edit().putLong("elapsed", SystemClock.elapsedRealtime()).putLong("wall", System.currentTimeMillis()).putLong("server", serverTime).putInt("boot", Settings.Global.getInt(context.getContentResolver(), "boot_count", -1)).commit();
        // Local wall-clock time of this save; getStoredLicense treats 0 as never checked.
        long checkedAtMillis = System.currentTimeMillis();
        SharedPreferences.Editor lastCheckEditor = sharedPreferences.edit();
        lastCheckEditor.putLong("remote_license_last_check_ms", checkedAtMillis);
        lastCheckEditor.apply();
        // Any status other than "expired", including a missing one, is saved as "active".
        String status = Objects.equals(json.optString("status"), "expired") ? "expired" : "active";
        SharedPreferences.Editor statusEditor = sharedPreferences.edit();
        statusEditor.putString("remote_license_status", status);
        statusEditor.apply();
        String latestVersion = json.optString("latest_version", settings.getLatestVersion());
        SharedPreferences.Editor versionEditor = sharedPreferences.edit();
        versionEditor.putString("latest_available_version", latestVersion);
        versionEditor.apply();
        String updateUrl = json.optString("update_url", settings.getUpdateUrl());
        if (StringsKt.startsWith(updateUrl, "/", false)) {
            updateUrl = serverUrl.concat(updateUrl);
        }
        SharedPreferences.Editor updateUrlEditor = sharedPreferences.edit();
        updateUrlEditor.putString("app_update_url", updateUrl);
        updateUrlEditor.apply();
        settings.setUpdateSha256(json.optString("update_sha256", settings.getUpdateSha256()));
        SharedPreferences.Editor updateRequiredEditor = sharedPreferences.edit();
        // A successful reply clears any earlier update_required flag.
        updateRequiredEditor.putBoolean("update_required", false);
        updateRequiredEditor.apply();
        String infoMessage = json.optString("info_message", "");
        SharedPreferences.Editor infoMessageEditor = sharedPreferences.edit();
        // Text fields are cut to fixed lengths: 2000 characters for the message, 80 for the button
        // label and 500 for the button URL.
        infoMessageEditor.putString("remote_info_message", StringsKt.take(infoMessage, 2000));
        infoMessageEditor.apply();
        String bannerUrl = json.optString("info_banner_url", "");
        // matches() must cover the whole string, so only a relative path of "/banners/" plus 64
        // lowercase hex digits plus ".jpg" is kept. Absolute URLs, uppercase hex or other
        // extensions become "".
        Pattern bannerPattern = Pattern.compile("/banners/[a-f0-9]{64}\\.jpg");
        if (!bannerPattern.matcher(bannerUrl).matches()) {
            bannerUrl = "";
        }
        SharedPreferences.Editor bannerEditor = sharedPreferences.edit();
        bannerEditor.putString("remote_info_banner_url", bannerUrl);
        bannerEditor.apply();
        long infoUpdatedAt = json.optLong("info_updated_at", sharedPreferences.getLong("remote_info_updated_at", 0L));
        SharedPreferences.Editor infoUpdatedEditor = sharedPreferences.edit();
        infoUpdatedEditor.putLong("remote_info_updated_at", infoUpdatedAt);
        infoUpdatedEditor.apply();
        String buttonLabel = json.optString("info_button_label", "");
        SharedPreferences.Editor buttonLabelEditor = sharedPreferences.edit();
        buttonLabelEditor.putString("remote_info_button_label", StringsKt.take(buttonLabel, 80));
        buttonLabelEditor.apply();
        String buttonUrl = json.optString("info_button_url", "");
        SharedPreferences.Editor buttonUrlEditor = sharedPreferences.edit();
        buttonUrlEditor.putString("remote_info_button_url", StringsKt.take(buttonUrl, 500));
        buttonUrlEditor.apply();
        // Listeners are notified only after all preference writes, so they see the complete new
        // state.
        PrefsChangeNotifier.notifyChanged(context);
        AppSettings updateSettings = new AppSettings(context);
        String availableVersion = updateSettings.getLatestVersion();
        // Posting requires an available update, an https update URL, a 64-character hash and, from
        // API 33, granted POST_NOTIFICATIONS permission.
        if (ClientSupport.isUpdateAvailable(context) && StringsKt.startsWith(updateSettings.getUpdateUrl(), "https://", false) && updateSettings.getUpdateSha256().length() == 64 && (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == 0)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel("app_updates", context.getString(R.string.notification_update_channel_name), 4));
            // The request code and notification id are both 902, so repeated saves replace the
            // same notification instead of stacking new ones.
            PendingIntent activity = PendingIntent.getActivity(context, 902, new Intent(context, (Class<?>) UpdateActivity.class), 201326592);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "app_updates");
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_notify_balance);
            notificationBuilder.setContentTitle(context.getString(R.string.notification_update_title));
            notificationBuilder.setContentText(context.getString(R.string.notification_update_text, availableVersion));
            notificationBuilder.setContentIntent(activity);
            notificationBuilder.setAutoCancel(true);
            notificationManager.notify(902, notificationBuilder.build());
        }
    }

    /**
     * Redeems a link token of 64 lowercase hex characters. It requires policy "1.2" notice,
     * consent and terms, plus a configured server. The session token for each link token is saved
     * in secure storage before sending, so retrying the same link sends the same session token.
     * JSONException is rethrown unchecked.
     */
    public final synchronized LicenseResult activateLink(Context context, String token, String emailCode) {
        try {
            SharedPreferences sharedPreferences = (SharedPreferences) new AppSettings(context).preferences;
            boolean consentGiven = Objects.equals(sharedPreferences.getString("privacy_notice_read_version", ""), "1.2") && Objects.equals(sharedPreferences.getString("privacy_consent_version", ""), "1.2");
            if (!consentGiven || !Objects.equals(sharedPreferences.getString("terms_accepted_version", ""), "1.2")) {
                return new LicenseResult("consent_required", false);
            }
            if (!isServerConfigured() || !Pattern.compile("[a-f0-9]{64}").matcher(token).matches()) {
                return new LicenseResult("invalid_activation_link", false);
            }
            AppSettings settings = new AppSettings(context);
            String sessionKey = "activation_link_".concat(token);
            String sessionToken = settings.getSecureString(sessionKey);
            if (StringsKt.isBlank(sessionToken)) {
                // The 32 random bytes become a 64-character hex string, two digits per byte, with
                // no separator and no truncation limit.
                byte[] randomBytes = new byte[32];
                new SecureRandom().nextBytes(randomBytes);
                sessionToken = ArraysKt.joinToString(randomBytes, "", "", "", -1, "...", b -> String.format("%02x", b));
                // If the token cannot be saved, IllegalStateException is thrown and nothing is
                // sent.
                if (!settings.putSecureString(sessionKey, sessionToken)) {
                    throw new IllegalStateException("Check failed.");
                }
            }
            JSONObject payload = new JSONObject().put("token", token).put("session_token", sessionToken).put("device_code", DeviceIdentity.getDeviceCode(context)).put("device_public_key", CoreUtils.getDevicePublicKey()).put("app_version", "2.23.0").put("app_language", AppLanguage.getSavedLanguage(context)).put("identity_confirmed", true).put("policy_version", "1.2");
            ConsentRecorder consentRecorder = ConsentRecorder.INSTANCE;
            // Adds ConsentRecorder's document hash, the local confirmation time and the trimmed
            // email code to the same payload object.
            JSONObject fullPayload = payload.put("document_sha256", ConsentRecorder.computeDocumentHash(context)).put("client_confirmed_at", System.currentTimeMillis()).put("email_code", StringsKt.trim(emailCode).toString());
            return postLicenseRequest(context, "/api/v2/activate-link", fullPayload, null, true);
        } catch (JSONException e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Redeems an activation or recovery request id. The recovery flag selects both the
     * secure-storage key prefix and the endpoint, so the two flows keep separate session tokens
     * for the same id. Unlike activateLink, it does not check the id's format and lets
     * JSONException propagate as declared.
     */
    public final synchronized LicenseResult requestActivation(Context context, String id, boolean recovery) throws JSONException {
        SharedPreferences sharedPreferences = (SharedPreferences) new AppSettings(context).preferences;
        boolean consentGiven = Objects.equals(sharedPreferences.getString("privacy_notice_read_version", ""), "1.2") && Objects.equals(sharedPreferences.getString("privacy_consent_version", ""), "1.2");
        if (!consentGiven || !Objects.equals(sharedPreferences.getString("terms_accepted_version", ""), "1.2")) {
            return new LicenseResult("consent_required", false);
        }
        if (!isServerConfigured()) {
            return new LicenseResult("server_not_configured", false);
        }
        AppSettings settings = new AppSettings(context);
        String keyPrefix = recovery ? "recovery_request_session_" : "activation_request_session_";
        String sessionToken = settings.getSecureString(keyPrefix.concat(id));
        if (StringsKt.isBlank(sessionToken)) {
            byte[] randomBytes = new byte[32];
            new SecureRandom().nextBytes(randomBytes);
            sessionToken = ArraysKt.joinToString(randomBytes, "", "", "", -1, "...", b -> String.format("%02x", b));
            if (!settings.putSecureString(keyPrefix.concat(id), sessionToken)) {
                throw new IllegalStateException("Check failed.");
            }
        }
        JSONObject payload = new JSONObject().put("action", "redeem").put("id", id).put("session_token", sessionToken).put("device_code", DeviceIdentity.getDeviceCode(context)).put("device_public_key", CoreUtils.getDevicePublicKey()).put("app_version", "2.23.0").put("app_language", AppLanguage.getSavedLanguage(context));
        String path = recovery ? "/api/v2/recovery-request" : "/api/v2/activation-request";
        return postLicenseRequest(context, path, payload, null, true);
    }

    /**
     * Runs a periodic check using the stored license token as bearer. It returns "not_activated"
     * without contacting the server when no token is saved. It passes activation = false, so the
     * listed error codes downgrade saved state, and a network failure can still succeed on a valid
     * stored license.
     */
    public final synchronized LicenseResult checkLicense(Context context) {
        try {
            SharedPreferences sharedPreferences = (SharedPreferences) new AppSettings(context).preferences;
            boolean consentGiven = Objects.equals(sharedPreferences.getString("privacy_notice_read_version", ""), "1.2") && Objects.equals(sharedPreferences.getString("privacy_consent_version", ""), "1.2");
            if (!consentGiven || !Objects.equals(sharedPreferences.getString("terms_accepted_version", ""), "1.2")) {
                return new LicenseResult("consent_required", false);
            }
            if (!isServerConfigured()) {
                return new LicenseResult("server_not_configured", false);
            }
            AppSettings settings = new AppSettings(context);
            if (StringsKt.isBlank(settings.getLicenseToken())) {
                return new LicenseResult("not_activated", false);
            }
            JSONObject payload = new JSONObject().put("device_code", DeviceIdentity.getDeviceCode(context)).put("app_version", "2.23.0").put("app_language", AppLanguage.getSavedLanguage(context)).put("device_public_key", CoreUtils.getDevicePublicKey());
            return postLicenseRequest(context, "/api/v1/check", ClientSupport.attachDeviceProof(context, payload), settings.getLicenseToken(), false);
        } catch (JSONException e) {
            throw rethrowUnchecked(e);
        }
    }

    // Lets a checked exception leave a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
