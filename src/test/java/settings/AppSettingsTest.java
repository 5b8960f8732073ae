/*
 * Tests that AppSettings keeps secure strings encrypted in the "secure_prefs" preferences file and
 * reads them back through a new instance, and that ActivationLinkActivity stores the typed link as
 * a secure string.
 */
package settings;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import com.garsarex.forwarder.ActivationLinkActivity;
import java.util.ArrayList;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSecureValueRoundTripsAndIsNotStoredInClearText() {
        // Before any write, the token reads as an empty string, not null.
        assertEquals("", new AppSettings(context).getLicenseToken());
        assertTrue(new AppSettings(context).putSecureString("remote_license_token", "token-4711"));
        // A new instance opens the same encrypted file with the same master key.
        assertEquals("token-4711", new AppSettings(context).getLicenseToken());
        // Plain SharedPreferences see the stored entries without decryption.
        Map<String, ?> raw = context.getSharedPreferences("secure_prefs", 0).getAll();
        assertFalse(raw.isEmpty());
        // Keys as well as values must hide the plain name and token, so both are encrypted.
        for (Map.Entry<String, ?> entry : raw.entrySet()) {
            assertFalse(entry.getKey().contains("remote_license_token"));
            assertFalse(String.valueOf(entry.getValue()).contains("token-4711"));
        }
    }

    /** The typed link is saved trimmed, and the next visit starts with it. */
    @Test
    public void aSavedLinkReachesTheActivationFlow() {
        // The link is a fixed prefix followed by 64 hex characters.
        String link = "notify://activate#" + "ab".repeat(32);
        ActivationLinkActivity activity = Robolectric.setupActivity(ActivationLinkActivity.class);
        activity.input.setText("  " + link + " ");
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Activate", View.FIND_VIEWS_WITH_TEXT);
        // Text search matches case-insensitive substrings, so other views may also contain
        // "Activate". The last match in tree order is taken as the button.
        found.get(found.size() - 1).performClick();
        assertEquals(link, new AppSettings(context).getSecureString("link_input"));
        // A fresh activity must prefill its input with the saved link.
        assertEquals(link, Robolectric.setupActivity(ActivationLinkActivity.class).input.getText().toString());
    }
}
