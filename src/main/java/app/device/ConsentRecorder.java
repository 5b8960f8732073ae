package app.device;

import android.content.Context;

import com.garsarex.forwarder.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import settings.RequestSigner;

/**
 * Identifies the legal texts the user accepted: the SHA-256 (hex) of policy version "1.2" and the
 * privacy screen's notice and its three confirmations (notice read, consent, terms), as shown.
 * It is sent as document_sha256 with policy_version on activation.
 */
public final class ConsentRecorder {
    public static final ConsentRecorder INSTANCE = new ConsentRecorder();
    public static final String POLICY_VERSION = "1.2";

    private ConsentRecorder() {
    }

    public static String computeDocumentHash(Context context) {
        String document = POLICY_VERSION
                + "\n" + context.getString(R.string.privacy_notice)
                + "\n" + context.getString(R.string.privacy_check_notice)
                + "\n" + context.getString(R.string.privacy_check_consent)
                + "\n" + context.getString(R.string.privacy_check_terms);
        try {
            return RequestSigner.hex(MessageDigest.getInstance("SHA-256").digest(document.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
