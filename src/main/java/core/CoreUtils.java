/*
 * Derives a bounded server time from a stored clock snapshot, and manages one keystore EC key pair
 * that supplies the public key and request signatures. The snapshot in "license_clock_v2" is only
 * read here. Time since the snapshot is the larger of the wall-clock and monotonic advances, so
 * one clock lagging does not shrink the count. getDeviceKeyPair is synchronized, so concurrent
 * first calls in one process do not generate two keys.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;

/** The licence's trusted clock, which bounds offline use, and the device key that binds it and signs requests. */
public final class CoreUtils {
    public static final String DEVICE_KEY_ALIAS = "forwarder_device_key_v1";

    private static final String KEYSTORE = "AndroidKeyStore";
    private static final long HOUR_MS = 3600000L;

    // The pair generated in this process, in case the keystore hands back no certificate.
    private static KeyPair generatedPair;

    private CoreUtils() {
    }

    /**
     * The server's time now: that of LicenseClient's last snapshot plus the larger of the wall-clock and
     * the monotonic time passed since; null without a snapshot, when a clock went back or past graceHours.
     */
    public static Long getTrustedTimeMillis(Context context, int graceHours) {
        SharedPreferences snapshot = context.getSharedPreferences("license_clock_v2", 0);
        // All three keys must exist. "boot" is optional and reads as -1 when absent.
        if (!snapshot.contains("server") || !snapshot.contains("elapsed") || !snapshot.contains("wall")) {
            return null;
        }
        long server = snapshot.getLong("server", 0L);
        long elapsed = snapshot.getLong("elapsed", 0L);
        long wall = snapshot.getLong("wall", 0L);
        int boot = snapshot.getInt("boot", -1);
        // A non-positive server time is treated as having no snapshot.
        if (server <= 0) {
            return null;
        }
        long elapsedNow = SystemClock.elapsedRealtime();
        long wallNow = System.currentTimeMillis();
        // The -1 default covers a device that lacks a boot count.
        int bootNow = Settings.Global.getInt(context.getContentResolver(), "boot_count", -1);
        if (wallNow < wall) {
            // The wall clock was set back behind the snapshot.
            return null;
        }
        boolean bootKnown = boot != -1 && bootNow != -1;
        long monotonicSince;
        // Different boot counts mean a reboot since the snapshot, so only this boot's elapsed
        // realtime counts, which is a lower bound of the real gap.
        if (bootKnown && boot != bootNow) {
            monotonicSince = elapsedNow;
        } else if (elapsedNow >= elapsed) {
            monotonicSince = elapsedNow - elapsed;
        } else if (bootKnown) {
            // The monotonic clock cannot go back within one boot.
            return null;
        } else {
            // No boot count: a smaller elapsed realtime means a reboot since the snapshot.
            monotonicSince = elapsedNow;
        }
        // Example: the wall clock shows one hour since the snapshot and elapsed realtime shows 50
        // minutes, so 3,600,000 ms count. With graceHours 1 the limit is also 3,600,000, exactly
        // one hour still passes, and the result is server + 3,600,000.
        long sinceSnapshot = Math.max(wallNow - wall, monotonicSince);
        // A negative grace always refuses. graceHours times HOUR_MS is computed as a long, so
        // large grace values do not overflow.
        if (graceHours < 0 || sinceSnapshot > graceHours * HOUR_MS) {
            return null;
        }
        return server + sinceSnapshot;
    }

    /** Base64 of the device key's X.509 SubjectPublicKeyInfo; IllegalStateException without a keystore. */
    public static String getDevicePublicKey() {
        // NO_WRAP keeps the Base64 on one line.
        return Base64.encodeToString(getDeviceKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** Signs data with the device private key (SHA256withECDSA, DER) and returns it as Base64. */
    public static String signWithDeviceKey(byte[] data) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(getDeviceKeyPair().getPrivate());
            signature.update(data);
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Device key signature failed", e);
        }
    }

    private static synchronized KeyPair getDeviceKeyPair() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
            // The Android keystore is loaded with no stream or password.
            keyStore.load(null);
            if (keyStore.containsAlias(DEVICE_KEY_ALIAS)) {
                Key key = keyStore.getKey(DEVICE_KEY_ALIAS, null);
                Certificate certificate = keyStore.getCertificate(DEVICE_KEY_ALIAS);
                // A stored private key together with a certificate gives the pair, and the public
                // key comes from that certificate.
                if (key instanceof PrivateKey && certificate != null) {
                    return new KeyPair(certificate.getPublicKey(), (PrivateKey) key);
                }
                // An entry without a usable key or certificate falls back to the pair generated
                // earlier in this process, if there is one.
                if (generatedPair != null) {
                    return generatedPair;
                }
            }
            // Otherwise a P-256 signing key with SHA-256 is generated inside the keystore under
            // the alias, replacing any entry already there. Any public key handed out before this
            // then no longer matches.
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEYSTORE);
            generator.initialize(new KeyGenParameterSpec.Builder(DEVICE_KEY_ALIAS, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .build());
            KeyPair pair = generator.generateKeyPair();
            generatedPair = pair;
            return pair;
        } catch (Exception e) {
            throw new IllegalStateException("Device key unavailable", e);
        }
    }
}
