/*
 * Tests the privacy screen in its required consent mode and in its normal mode. The acceptance
 * state is the three preference keys in KEYS, each holding an accepted document version:
 * acceptance writes 1.2, and 1.1 counts as outdated. confirm presses the positive button of the
 * latest AlertDialog and idles the main looper, so the confirmed action finishes before the
 * assertions run.
 */
package com.garsarex.forwarder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import app.device.HistoryDatabase;
import app.device.LicenseClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import settings.AppSettings;

/** The privacy screen: consent step and buttons. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    private static final String[] KEYS = {"privacy_notice_read_version", "privacy_consent_version", "terms_accepted_version"};

    private static SharedPreferences prefs() {
        return new AppSettings(RuntimeEnvironment.getApplication()).preferences;
    }

    private static PrivacyActivity open(boolean required) {
        return Robolectric.buildActivity(PrivacyActivity.class, new Intent().putExtra("required", required)).setup().get();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void consentStep() {
        // Declining finishes the screen with RESULT_CANCELED and writes no preference at all.
        PrivacyActivity p = open(true);
        p.binding.buttonPrivacyDecline.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        assertTrue(p.isFinishing() && prefs().getAll().isEmpty());

        p = open(true);
        // Required mode has no up button, so the consent boxes are the only way forward.
        assertTrue(p.binding.toolbar.getNavigationIcon() == null && p.binding.consentContainer.isShown());
        CompoundButton[] boxes = {p.binding.checkNoticeRead, p.binding.checkConsent, p.binding.checkTerms};
        // Rounds 0 to 2 each leave one box unticked, and Accept stays disabled. Round 3 ticks all
        // three boxes and enables it.
        for (int unticked = 0; unticked < 4; unticked++) {
            for (int i = 0; i < 3; i++) {
                boxes[i].setChecked(i != unticked);
            }
            assertEquals(unticked == 3, p.binding.buttonPrivacyAccept.isEnabled());
        }
        p.binding.buttonPrivacyAccept.performClick();
        for (String key : KEYS) {
            assertEquals("1.2", prefs().getString(key, null));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertTrue(p.isFinishing());
    }

    @Test
    public void otherButtons() {
        prefs().edit().putString("telegram_chat_id", "42").commit();
        PrivacyActivity p = null;
        // Each round marks one key as outdated with 1.1. The revoke button shows only in round 3,
        // when all three keys are current.
        for (int old = 0; old < 4; old++) {
            for (int i = 0; i < 3; i++) {
                prefs().edit().putString(KEYS[i], i == old ? "1.1" : "1.2").commit();
            }
            p = open(false);
            assertEquals(old < 3 ? View.GONE : View.VISIBLE, p.binding.buttonRevokeConsent.getVisibility());
        }
        p.binding.buttonRevokeConsent.performClick();
        confirm();
        // Revoking removes the three consent keys and keeps other settings, such as the chat id.
        assertEquals("{telegram_chat_id=42}", prefs().getAll().toString());
        // The history database file is created here so that its deletion can be checked.
        new HistoryDatabase(p).getWritableDatabase().close();
        p.binding.buttonDeleteLocalData.performClick();
        // Nothing is deleted until the dialog is confirmed.
        assertEquals(1, prefs().getAll().size());
        confirm();
        // Confirming clears every preference and deletes history.db.
        assertTrue(prefs().getAll().isEmpty() && !p.getDatabasePath("history.db").exists());

        p.binding.buttonPrivacySupport.performClick();
        assertEquals(SupportActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        p.binding.buttonPrivacyWeb.performClick();
        assertEquals(LicenseClient.serverUrl + "/privacy", shadowOf(p).getNextStartedActivity().getDataString());
        p.binding.buttonPrivacyLanguage.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Clicking every toolbar child reaches the navigation button, which finishes the screen.
        for (int i = 0; i < p.binding.toolbar.getChildCount(); i++) {
            p.binding.toolbar.getChildAt(i).performClick();
        }
        assertTrue(p.isFinishing());
    }
}
