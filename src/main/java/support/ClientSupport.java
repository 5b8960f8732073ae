/*
 * Decides whether an update is offered by comparing the latest version stored in AppSettings with
 * the built-in APP_VERSION. It also signs a proof made of the device code and version with the
 * device key. Versions are compared part by part as numbers, not as strings, so 2.10 counts as
 * above 2.9.
 */
package support;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import core.CoreUtils;
import org.json.JSONException;
import org.json.JSONObject;
import settings.AppSettings;

/** Client-side helpers of the licence check: the update test and the device proof. */
public final class ClientSupport {
    public static final String APP_VERSION = "2.23.0";

    private ClientSupport() {
    }

    /** True when the server's latest version is numerically above the installed one, part by part. */
    public static boolean isUpdateAvailable(Context context) {
        String latest = new AppSettings(context).getLatestVersion().trim();
        // An unset latest version reads as "" from AppSettings and means there is no update.
        if (latest.isEmpty()) {
            return false;
        }
        return compareVersions(latest, APP_VERSION) > 0;
    }

    /**
     * Adds "device_proof": the Base64 SHA256withECDSA signature, with the device key, of the
     * body's device_code and app_version joined by "\n". Returns the same object.
     */
    public static JSONObject attachDeviceProof(Context context, JSONObject body) throws JSONException {
        // optString gives "" for a missing key, so a body without device_code still gets a proof,
        // taken over "\n" followed by the version.
        String proofText = body.optString("device_code") + "\n" + body.optString("app_version");
        return body.put("device_proof", CoreUtils.signWithDeviceKey(proofText.getBytes(StandardCharsets.UTF_8)));
    }

    // Missing parts count as 0, and a part's leading digits give its number ("3-beta" is 3).
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        // Example: "2.23.1" against "2.23" compares 2 with 2, then 23 with 23, then 1 with the
        // missing part counted as 0, so the result is 1.
        int count = Math.max(left.length, right.length);
        for (int i = 0; i < count; i++) {
            long l = i < left.length ? number(left[i]) : 0;
            long r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return l > r ? 1 : -1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        long value = 0;
        String trimmed = part.trim();
        // At most 18 digits are read, which keeps the value below 10^18 so it cannot overflow a
        // long. An empty part, or one starting with a non-digit, gives 0.
        for (int i = 0; i < trimmed.length() && i < 18; i++) {
            char c = trimmed.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }
}
