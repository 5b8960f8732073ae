/*
 * Background runnable for the activation-link screen; kinds other than 2 do nothing. Kind 2
 * extracts the token from the link and sends it with the code through LicenseClient. It then hands
 * the LicenseResult, the button and the status view to an ActivityTask on the UI thread.
 */
package app.tasks;

import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import app.device.LicenseClient;
import app.device.LicenseResult;
import app.work.ActivityTask;

import com.garsarex.forwarder.ActivationLinkActivity;
import com.google.android.material.button.MaterialButton;

import java.util.regex.Pattern;

/** Activation-link work by kind: 2 sends the confirmed activation, and ActivityTask kind 2 shows the outcome. */
public final class ActivationWorker implements Runnable {
    public final ActivationLinkActivity activity;
    public final String link;
    public final String code;
    public final MaterialButton button;
    public final TextView status;
    public final int kind;

    public ActivationWorker(ActivationLinkActivity activity, String link, String code, MaterialButton button, TextView status, int kind) {
        this.activity = activity;
        this.link = link;
        this.code = code;
        this.button = button;
        this.status = status;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (this.kind != 2) {
            return;
        }
        // The network call gets the application context rather than the activity.
        Context context = this.activity.getApplicationContext();
        LicenseResult result;
        // The same lock as the preview request (ActivityTask kind 1), so the two never overlap.
        synchronized (LicenseClient.INSTANCE) {
            try {
                result = LicenseClient.INSTANCE.activateLink(context, tokenOf(this.link), this.code);
            } catch (RuntimeException e) {
                // Reported as a failed activation, so the screen is unlocked again.
                result = new LicenseResult("activation_failed", false);
            }
        }
        // Views may be touched only on the UI thread, so the outcome is posted there.
        this.activity.runOnUiThread(new ActivityTask(this.activity, this.button, result, this.status, 2));
    }

    /** The 64-hex activation token: the link itself, or the fragment of a full link. */
    static String tokenOf(String link) {
        // A null link becomes an empty string, which matches neither form and yields "".
        String trimmed = link == null ? "" : link.trim();
        // Only exactly 64 lowercase hex characters count as a bare token; anything else, uppercase
        // hex included, is parsed as a URI.
        if (Pattern.compile("[a-f0-9]{64}").matcher(trimmed).matches()) {
            return trimmed;
        }
        // A link ending in "#abc" gives "abc"; a link without a fragment gives "".
        String fragment = Uri.parse(trimmed).getFragment();
        return fragment != null ? fragment : "";
    }
}
