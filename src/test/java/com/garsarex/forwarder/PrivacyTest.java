package com.garsarex.forwarder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import app.device.HistoryDatabase;
import app.device.LicenseClient;
import licenseserver.LicenseServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import settings.AppSettings;

/** The privacy screen: the consent step (with "required") and its other buttons. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    private static final String[] KEYS = {"privacy_notice_read_version", "privacy_consent_version", "terms_accepted_version"};

    @Before
    public void startServer() {
        // LicenseClient reads the server's URL once, when it loads; the stand-in's TLS needs
        // Robolectric's Conscrypt in place, so not in @BeforeClass.
        LicenseServerStandIn.start();
    }

    private static SharedPreferences prefs() {
        return new AppSettings(RuntimeEnvironment.getApplication()).preferences;
    }

    private static PrivacyActivity open(boolean required) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, PrivacyActivity.class);
        if (required) {
            intent.putExtra("required", true);
        }
        return Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
    }

    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consentStepAcceptsOnlyWithAllThreeBoxesAndDeclineLeavesItUnset() {
        PrivacyActivity declined = open(true);
        declined.binding.buttonPrivacyDecline.performClick();
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(declined).getResultCode());
        assertTrue(declined.isFinishing());
        for (String key : KEYS) {
            assertFalse(key, prefs().contains(key));
        }

        PrivacyActivity privacy = open(true);
        // No way up while consent is required.
        assertNull(privacy.binding.toolbar.getNavigationIcon());
        assertEquals(0, privacy.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(View.VISIBLE, privacy.binding.consentContainer.getVisibility());
        View accept = privacy.binding.buttonPrivacyAccept;
        assertFalse(accept.isEnabled());
        privacy.binding.checkNoticeRead.setChecked(true);
        privacy.binding.checkTerms.setChecked(true);
        assertFalse(accept.isEnabled());
        privacy.binding.checkConsent.setChecked(true);
        assertTrue(accept.isEnabled());
        privacy.binding.checkNoticeRead.setChecked(false);
        assertFalse(accept.isEnabled());
        privacy.binding.checkNoticeRead.setChecked(true);
        accept.performClick();
        for (String key : KEYS) {
            assertEquals(key, "1.2", prefs().getString(key, null));
        }
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(privacy).getResultCode());
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void revokeIsOfferedAfterAcceptanceAndDeleteClearsSettingsAndHistory() throws Exception {
        PrivacyActivity fresh = open(false);
        assertEquals(View.GONE, fresh.binding.consentContainer.getVisibility());
        assertEquals(View.GONE, fresh.binding.buttonRevokeConsent.getVisibility());

        SharedPreferences.Editor editor = prefs().edit();
        for (String key : KEYS) {
            editor.putString(key, "1.2");
        }
        editor.putString("telegram_chat_id", "42").commit();
        PrivacyActivity privacy = open(false);
        assertEquals(View.VISIBLE, privacy.binding.buttonRevokeConsent.getVisibility());
        privacy.binding.buttonRevokeConsent.performClick();
        confirmLatestDialog();
        for (String key : KEYS) {
            assertFalse(key, prefs().contains(key));
        }
        assertEquals(View.GONE, privacy.binding.buttonRevokeConsent.getVisibility());
        assertEquals("42", prefs().getString("telegram_chat_id", null));

        try (HistoryDatabase history = new HistoryDatabase(privacy)) {
            history.add("org.example.chat", "Anna", "See you", System.currentTimeMillis());
        }
        assertTrue(privacy.getDatabasePath("history.db").exists());
        privacy.binding.buttonDeleteLocalData.performClick();
        // Nothing goes before the confirmation.
        assertEquals("42", prefs().getString("telegram_chat_id", null));
        confirmLatestDialog();
        assertTrue(prefs().getAll().isEmpty());
        assertFalse(privacy.getDatabasePath("history.db").exists());
    }

    @Test
    public void supportWebLanguageAndUpButtonsLeadWhereTheySay() {
        PrivacyActivity privacy = open(false);
        assertTrue((privacy.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        privacy.binding.buttonPrivacySupport.performClick();
        assertEquals(SupportActivity.class.getName(), Shadows.shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());

        // The stand-in server is configured (https), so the policy page is offered.
        assertEquals(View.VISIBLE, privacy.binding.buttonPrivacyWeb.getVisibility());
        privacy.binding.buttonPrivacyWeb.performClick();
        Intent web = Shadows.shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(LicenseClient.serverUrl + "/privacy", web.getDataString());

        privacy.binding.buttonPrivacyLanguage.performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        assertEquals(3, ((AlertDialog) chooser).getListView().getCount());
        chooser.dismiss();

        assertFalse(privacy.isFinishing());
        for (int i = 0; i < privacy.binding.toolbar.getChildCount(); i++) {
            if (privacy.binding.toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                privacy.binding.toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(privacy.isFinishing());
    }
}
