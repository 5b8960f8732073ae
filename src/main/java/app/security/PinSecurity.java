/*
 * Hashes and checks the app PIN in the "pin_lock_secure" preferences. savePin writes a fresh
 * random salt, the PBKDF2 hash and the current kdf_version. verifyPin recomputes the hash with the
 * stored salt and version and compares the two. Wrong PINs raise a counter that, past the free
 * attempts, sets a lockout end time that isLockedOut and verifyPin both check. The writing methods
 * are synchronized on the class so counter updates do not interleave, and every write commits
 * before the method returns.
 */
package app.security;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/** The stored app PIN: a salted hash (kdf_version 1 is a legacy SHA-256), a failure counter and its lockout. */
public final class PinSecurity {
    public static final String PREFS = "pin_lock_secure";
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_HASH = "pin_hash";
    public static final String KEY_SALT = "pin_salt";
    public static final String KEY_KDF_VERSION = "kdf_version";
    public static final String KEY_FAILURES = "failed_attempts";
    public static final String KEY_LOCKOUT_UNTIL = "lockout_until";

    /**
     * Stored next to each hash, so verifyPin can still check hashes made under an older version.
     */
    public static final int KDF_VERSION = 2;
    /**
     * The iteration count is not stored, so changing it makes existing version-2 hashes stop
     * verifying.
     */
    private static final int ITERATIONS = 120000;
    private static final int KEY_BITS = 256;
    private static final int SALT_BYTES = 16;
    /** Wrong PINs allowed before the first lockout. */
    private static final int FREE_FAILURES = 5;
    private static final long FIRST_LOCKOUT_MS = 30000L;
    private static final long MAX_LOCKOUT_MS = 15 * 60000L;

    private PinSecurity() {
    }

    private static SharedPreferences prefs(Context context) {
        // The application context is used, so any activity or service context reads the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, 0);
    }

    public static boolean isLockedOut(Context context) {
        // A missing entry reads as 0, which is always in the past.
        return prefs(context).getLong(KEY_LOCKOUT_UNTIL, 0L) > System.currentTimeMillis();
    }

    /** A mismatch counts a failure, and from the fifth locks entry; locked out or without a PIN, none counts. */
    public static synchronized boolean verifyPin(Context context, String pin) {
        SharedPreferences prefs = prefs(context);
        String storedHash = prefs.getString(KEY_HASH, null);
        if (storedHash == null || isLockedOut(context)) {
            return false;
        }
        // A missing or empty salt decodes to an empty array.
        String storedSalt = prefs.getString(KEY_SALT, "");
        byte[] expected;
        byte[] salt;
        try {
            expected = Base64.getDecoder().decode(storedHash);
            salt = Base64.getDecoder().decode(storedSalt != null ? storedSalt : "");
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Hashes saved before kdf_version existed read as version 1 and are checked with the
        // salted SHA-256.
        byte[] actual = hash(pin, salt, prefs.getInt(KEY_KDF_VERSION, 1));
        // isEqual takes time that does not depend on where the two arrays first differ.
        if (MessageDigest.isEqual(expected, actual)) {
            prefs.edit().remove(KEY_FAILURES).remove(KEY_LOCKOUT_UNTIL).commit();
            return true;
        }
        int failures = prefs.getInt(KEY_FAILURES, 0) + 1;
        SharedPreferences.Editor editor = prefs.edit().putInt(KEY_FAILURES, failures);
        if (failures >= FREE_FAILURES) {
            long lockout = FIRST_LOCKOUT_MS;
            // The lockout doubles for each failure past the fifth, up to the cap. Failure 5 gives
            // 30 s, 6 gives 60 s and 7 gives 120 s. From failure 10 (30 s × 32 = 960 s) the 900 s
            // cap applies, and the loop stops doubling there, so the value cannot overflow.
            for (int i = FREE_FAILURES; i < failures && lockout < MAX_LOCKOUT_MS; i++) {
                lockout *= 2;
            }
            editor.putLong(KEY_LOCKOUT_UNTIL, System.currentTimeMillis() + Math.min(lockout, MAX_LOCKOUT_MS));
        }
        editor.commit();
        return false;
    }

    public static synchronized void savePin(Context context, String pin) {
        byte[] salt = new byte[SALT_BYTES];
        // A new salt on every save, so the same PIN saved twice gives different hashes.
        new SecureRandom().nextBytes(salt);
        byte[] hash = hash(pin, salt, KDF_VERSION);
        // Also turns the lock on and clears any earlier failures and lockout.
        prefs(context).edit()
                .putString(KEY_HASH, Base64.getEncoder().encodeToString(hash))
                .putString(KEY_SALT, Base64.getEncoder().encodeToString(salt))
                .putInt(KEY_KDF_VERSION, KDF_VERSION)
                .putBoolean(KEY_ENABLED, true)
                .remove(KEY_FAILURES)
                .remove(KEY_LOCKOUT_UNTIL)
                .commit();
    }

    /** Clears the failure counter and any lockout (the PIN itself is removed by the caller). */
    public static synchronized void clearPinState(Context context) {
        prefs(context).edit().remove(KEY_FAILURES).remove(KEY_LOCKOUT_UNTIL).commit();
    }

    private static byte[] hash(String pin, byte[] salt, int kdfVersion) {
        try {
            // Version 1: SHA-256 over the salt bytes followed by the PIN's UTF-8 bytes.
            if (kdfVersion < 2) {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(salt);
                return digest.digest(pin.getBytes(StandardCharsets.UTF_8));
            }
            // Version 2 and up: PBKDF2-HMAC-SHA256 with 120000 iterations and a 256-bit output.
            PBEKeySpec spec = new PBEKeySpec(pin.toCharArray(), salt, ITERATIONS, KEY_BITS);
            try {
                return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            } finally {
                // Clears the spec's copy of the PIN characters once derivation ends, even if it
                // threw.
                spec.clearPassword();
            }
        } catch (GeneralSecurityException e) {
            // A missing algorithm becomes an unchecked exception, so callers get neither true nor
            // false.
            throw new IllegalStateException("PIN hashing unavailable", e);
        }
    }
}
