/*
 * Builds the signature headers for a request. A fresh timestamp and a random nonce make every
 * signed string different, and hashing the body ties the signature to its exact UTF-8 bytes.
 * Signing and the public key both come from CoreUtils, so the server can verify against the key
 * sent with the request.
 */
package settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import core.CoreUtils;
import okhttp3.Request;

/**
 * Signs a licence server request with the device key. Headers: X-Timestamp (ms), X-Nonce (32 hex
 * digits), X-Signature = Base64 SHA256withECDSA over "path\ntimestamp\nnonce\nhex(sha256(body))",
 * and X-Device-Key, the public key the server checks it against.
 */
public final class RequestSigner {
    private static final SecureRandom RANDOM = new SecureRandom();

    private RequestSigner() {
    }

    public static void sign(Request.Builder builder, String path, String body) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        byte[] nonceBytes = new byte[16];
        RANDOM.nextBytes(nonceBytes);
        String nonce = hex(nonceBytes);
        String bodyHash;
        try {
            // body must not be null; an empty body still hashes, giving the SHA-256 of zero bytes.
            bodyHash = hex(MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // The fields are joined by newlines in this fixed order, and the receiver must rebuild the
        // same string to verify, so changing the order or the separator breaks verification.
        String canonical = path + "\n" + timestamp + "\n" + nonce + "\n" + bodyHash;
        builder.header("X-Timestamp", timestamp);
        builder.header("X-Nonce", nonce);
        builder.header("X-Signature", CoreUtils.signWithDeviceKey(canonical.getBytes(StandardCharsets.UTF_8)));
        builder.header("X-Device-Key", CoreUtils.getDevicePublicKey());
    }

    /** Lower-case hex digits, two per byte. */
    public static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02x prints a negative byte as its unsigned value, so -1 gives "ff" and every byte
            // adds exactly two digits.
            out.append(String.format(Locale.ROOT, "%02x", b));
        }
        return out.toString();
    }
}
