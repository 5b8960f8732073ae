/*
 * Derives a short device code by hashing an id together with the package name with SHA-256. The id
 * is the platform's ANDROID_ID, or else a random id kept in the app's preferences. Only the first
 * eight digest bytes are used, printed as upper-case hex. The code stays the same on every call
 * while the id and the package name stay the same.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import settings.RequestSigner;

/**
 * The stable per-device code that the licence is bound to: the SHA-256 of ANDROID_ID and the
 * package name, shown as 16 hex digits in groups of four (e.g. "3F2A-91C0-7B44-D1E8").
 */
public final class DeviceIdentity {
    private DeviceIdentity() {
    }

    public static String getDeviceCode(Context context) {
        String androidId = null;
        // Any runtime failure of the lookup leaves androidId null, so it is handled like a missing
        // id and the fallback below takes over.
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException ignored) {
        }
        if (androidId == null || androidId.trim().isEmpty()) {
            androidId = fallbackId(context);
        }
        byte[] digest;
        try {
            // Appending the package name after a colon makes the same ANDROID_ID give different
            // codes in different packages.
            digest = MessageDigest.getInstance("SHA-256").digest((androidId + ":" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder code = new StringBuilder();
        // Eight bytes give 16 hex digits, and a dash goes before bytes 2, 4 and 6.
        for (int i = 0; i < 8; i++) {
            if (i > 0 && i % 2 == 0) {
                code.append('-');
            }
            // %02X on a Byte prints a negative byte as its unsigned value, so each byte adds
            // exactly two digits; for example, -1 gives FF.
            code.append(String.format(Locale.ROOT, "%02X", digest[i]));
        }
        return code.toString();
    }

    // Without an ANDROID_ID, a random id is kept in the app's own preferences so the code stays
    // the same until the app data is cleared.
    private static synchronized String fallbackId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("device_identity", 0);
        String id = preferences.getString("fallback_id", null);
        // The id is generated only when none is stored. commit() writes synchronously, so the next
        // call reads the same id back.
        if (id == null || id.isEmpty()) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            id = RequestSigner.hex(bytes);
            preferences.edit().putString("fallback_id", id).commit();
        }
        return id;
    }
}
