/*
 * Drives the activation screens end to end under Robolectric: link entry, the preview dialog, and
 * the request and recovery screens. A fixed 64-character hex fragment and link serve as inputs.
 * Requests sent by the screens are read back with takeRequest, and their bodies are checked for
 * the expected operation. await polls the view tree for text while idling the main looper, so
 * background results can land, and click pairs it with reading the next started activity.
 */
package com.garsarex.forwarder;

import static licenseserver.LicenseServerStandIn.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import org.junit.*;
import org.robolectric.*;
import settings.AppSettings;

@org.junit.runner.RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    static final String HEX = "0a".repeat(32), LINK = "notify://activate#" + HEX;
    AppSettings s;

    @Before
    public void setUp() {
        s = new AppSettings(RuntimeEnvironment.getApplication());
        clearRequests();
        // Seeds the notice, consent, terms and onboarding preferences before each test;
        // activationByLink later clears them all.
        s.preferences.edit().putString("privacy_notice_read_version", "1.2").putString("privacy_consent_version", "1.2").putString("terms_accepted_version", "1.2").putBoolean("onboarding_done", true).commit();
    }

    static TextView await(Object at, String text) throws Exception {
        View v = at instanceof Activity ? ((Activity) at).getWindow().getDecorView() : (View) at;
        java.util.ArrayList<View> out = new java.util.ArrayList<>();
        // Polls up to 500 times, 10 ms apart, so about five seconds at most. Idling the main
        // looper each round lets posted UI updates appear.
        for (int i = 0; i < 500 && out.isEmpty(); i++) {
            Thread.sleep(10);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            v.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        }
        assertFalse(text, out.isEmpty());
        // The last match is returned, so when text repeats the most recently found view is used.
        return (TextView) out.get(out.size() - 1);
    }

    static Intent click(Activity a, String text) throws Exception {
        await(a, text).performClick();
        // Returns null if the click started no activity.
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void activationByLink() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Opens the link screen through the main menu item with id 3, then builds that screen from
        // the intent it started.
        assertTrue(Shadows.shadowOf(main).clickMenuItem(3));
        ActivationLinkActivity a = Robolectric.buildActivity(ActivationLinkActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        // Rejected inputs are the link in upper case, an extra path segment before the fragment,
        // and a wrong path on https. Each must show the invalid message, which is then cleared so
        // the next await cannot match an old one.
        for (String bad : new String[] {LINK.toUpperCase(), LINK.replace("#", "/x#"), "https://x/activate-link#" + HEX}) {
            a.input.setText(bad);
            click(a, "Activate");
            await(a, "Invalid link").setText("");
        }
        // A link on the client's configured server URL is accepted and sends a preview request.
        a.input.setText(app.device.LicenseClient.serverUrl + "/activate-link#" + HEX);
        click(a, "Activate");
        // The input is disabled while the preview request runs, and enabled again once loading
        // fails.
        assertFalse(a.input.isEnabled());
        assertTrue(takeRequest().get("body").contains("preview"));
        await(a, "Could not load");
        assertTrue(a.input.isEnabled());
        assertEquals(ActivationRequestActivity.class.getName(), click(a, "No link?").getComponent().getClassName());
        // Clearing every preference removes the seeded acceptances. Activating afterwards must
        // then start an activity marked with the required extra.
        s.preferences.edit().clear().commit();
        for (String link : new String[] {"https://license-server.example/activate-link#" + HEX, LINK}) {
            Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link));
            // Both link forms must resolve through the manifest to the link screen.
            assertEquals(ActivationLinkActivity.class.getName(), s.context.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            a = Robolectric.buildActivity(ActivationLinkActivity.class, view).setup().get();
        }
        assertTrue(click(a, "Activate").getBooleanExtra("required", false));
        // The entered link is kept in secure settings under link_input.
        assertEquals(LINK, s.getSecureString("link_input"));
    }

    @Test
    public void previewDialog() throws Exception {
        ActivationLinkActivity a = Robolectric.setupActivity(ActivationLinkActivity.class);
        TextView t = new TextView(a);
        // Runs the preview task directly with sample details, a button and the status view t; it
        // must open a dialog listing those details.
        new app.work.ActivationPreviewTask(a, new device.ActivationPreview("Ann", "a@x", "#7", "Shop", "s@x", true), new com.google.android.material.button.MaterialButton(a), t, HEX).run();
        AlertDialog d = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        await(d.findViewById(android.R.id.message), "Customer: Ann\nContact: a@x\nOrder: #7\nSeller: Shop (s@x)");
        ((TextView) d.getCurrentFocus()).setText(" 123 ");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The status view reports the unfinished activation once the request fails.
        await(t, "Activation did not finish");
        assertTrue(takeRequest().get("body").contains("\"email_code\":\"123\""));
    }

    @Test
    public void requestScreens() throws Exception {
        ActivationRequestActivity r = Robolectric.setupActivity(ActivationRequestActivity.class);
        r.name.setText("Ann");
        click(r, "Send request");
        // The request is stored in secure settings as well as being sent.
        assertTrue(s.getSecureString("activation_request_v1").contains("Ann"));
        assertTrue(takeRequest().get("body").contains("create"));
        await(r, "It did not work");
        click(r, "Get the license");
        assertTrue(takeRequest().get("body").contains("redeem"));
        // The move option opens the recovery screen.
        assertEquals(RecoveryRequestActivity.class.getName(), click(r, "Move a license").getComponent().getClassName());
        r = Robolectric.setupActivity(RecoveryRequestActivity.class);
        r.name.setText("Ann");
        click(r, "Send request");
        // With only a name typed, the recovery form shows the completion message.
        await(r, "Complete the name");
    }
}
