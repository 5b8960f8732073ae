package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.garsarex.forwarder.ActivationLinkActivity;
import com.garsarex.forwarder.PrivacyActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aSecureValueRoundTripsAndIsNotStoredInClearText() {
        assertEquals("", new AppSettings(context).getLicenseToken());
        assertTrue(new AppSettings(context).putSecureString("remote_license_token", "token-4711"));
        // A new instance opens the same encrypted file with the same master key.
        assertEquals("token-4711", new AppSettings(context).getLicenseToken());
        Map<String, ?> raw = context.getSharedPreferences("secure_prefs", 0).getAll();
        assertFalse(raw.isEmpty());
        for (Map.Entry<String, ?> entry : raw.entrySet()) {
            assertFalse(entry.getKey().contains("remote_license_token"));
            assertFalse(String.valueOf(entry.getValue()).contains("token-4711"));
        }
        assertFalse(new AppSettings(context).preferences.getAll().containsValue("token-4711"));
    }

    @Test
    public void aSavedLinkReachesTheActivationFlow() {
        String link = "notify://activate#" + "ab".repeat(32);
        ActivationLinkActivity activity = Robolectric.buildActivity(ActivationLinkActivity.class,
                new Intent(context, ActivationLinkActivity.class)).setup().get();
        activity.input.setText("  " + link + " ");
        clickButton(activity, "Activate");
        // saveString committed the trimmed link, so the flow went on to the missing consents.
        assertEquals(link, new AppSettings(context).getSecureString("link_input"));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("required", false));
        // The next visit starts with the saved link.
        ActivationLinkActivity again = Robolectric.buildActivity(ActivationLinkActivity.class).setup().get();
        assertEquals(link, again.input.getText().toString());
    }

    private static void clickButton(android.app.Activity activity, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : found) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
