/*
 * Builds the consent document from the policy version and four privacy strings joined by newlines.
 * It hashes the UTF-8 bytes with SHA-256 and hex-encodes the digest through RequestSigner.hex. The
 * strings come from the given context's resources, so a context in another language yields a
 * different hash.
 */
package app.device;

import android.content.Context;

import com.garsarex.forwarder.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import settings.RequestSigner;

/** The SHA-256 (hex) of the policy version and the privacy texts as shown: activation's document_sha256. */
public final class ConsentRecorder {
    public static final ConsentRecorder INSTANCE = new ConsentRecorder();
    public static final String POLICY_VERSION = "1.2";

    private ConsentRecorder() {
    }

    public static String computeDocumentHash(Context context) {
        // Any change to the version or to one of the four texts changes the hash.
        String document = POLICY_VERSION
                + "\n" + context.getString(R.string.privacy_notice)
                + "\n" + context.getString(R.string.privacy_check_notice)
                + "\n" + context.getString(R.string.privacy_check_consent)
                + "\n" + context.getString(R.string.privacy_check_terms);
        try {
            return RequestSigner.hex(MessageDigest.getInstance("SHA-256").digest(document.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a required algorithm on every Java platform, so this is not expected to
            // be reached.
            throw new IllegalStateException(e);
        }
    }
}
