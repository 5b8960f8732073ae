package com.garsarex.forwarder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;

import org.robolectric.RuntimeEnvironment;

import app.security.PinSecurity;
import app.security.PinSession;

import com.garsarex.forwarder.databinding.ActivityPinLockBinding;
import com.google.android.material.button.MaterialButton;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import settings.AppSettings;

/** The lock screen driven through its keypad: set, unlock, lockout, change, remove, back. */
@RunWith(RobolectricTestRunner.class)
// The app's own clock reads (System.currentTimeMillis) follow Robolectric's clock.
@Config(instrumentedPackages = {"com.garsarex.forwarder", "app.security", "app.ui2"})
public class PinLockActivityTest {
    static String s(int id) {
        return context().getString(id);
    }

    static void bio(boolean on) {
        new AppSettings(context()).preferences.edit().putBoolean("biometric_unlock_enabled", on).commit();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences secure() {
        return context().getSharedPreferences("pin_lock_secure", 0);
    }

    static PinLockActivity open(int mode) {
        Intent intent = new Intent(context(), PinLockActivity.class).putExtra("pin_mode", mode);
        PinLockActivity activity = Robolectric.buildActivity(PinLockActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void tap(PinLockActivity activity, String digits) {
        ActivityPinLockBinding b = activity.binding;
        MaterialButton[] keys = {b.btnKey0, b.btnKey1, b.btnKey2, b.btnKey3, b.btnKey4, b.btnKey5, b.btnKey6,
                b.btnKey7, b.btnKey8, b.btnKey9};
        for (char c : digits.toCharArray()) {
            keys[c - '0'].performClick();
        }
    }

    static String subtitle(PinLockActivity activity) {
        return activity.binding.textPinSubtitle.getText().toString();
    }

    static String error(PinLockActivity activity) {
        return activity.binding.textPinError.getVisibility() == View.VISIBLE
                ? activity.binding.textPinError.getText().toString() : null;
    }

    static int resultCode(Activity activity) {
        return Shadows.shadowOf(activity).getResultCode();
    }

    @Before
    public void reset() {
        secure().edit().clear().commit();
        new AppSettings(context()).preferences.edit().clear().commit();
        PinSession.unlocked = false;
        PinSession.lockTimestamp = 0L;
    }

    @Test
    public void settingAPinTakesSixDigitsTwiceAndAMismatchStartsAgain() {
        PinLockActivity activity = open(1);
        assertEquals(s(R.string.pin_set_subtitle), subtitle(activity));
        tap(activity, "123456");
        assertEquals(s(R.string.pin_confirm), subtitle(activity));
        tap(activity, "123457");
        assertEquals(s(R.string.pin_mismatch), error(activity));
        assertEquals(s(R.string.pin_set_subtitle), subtitle(activity));
        assertFalse(secure().getBoolean("enabled", false));

        tap(activity, "246810");
        assertNull("a new digit hides the error", error(activity));
        tap(activity, "24681");
        assertFalse(activity.isFinishing());
        tap(activity, "0");
        assertEquals(Activity.RESULT_OK, resultCode(activity));
        assertEquals(1, Shadows.shadowOf(activity).getResultIntent().getIntExtra("pin_mode", -1));
        assertTrue(secure().getBoolean("enabled", false));
        assertEquals(2, secure().getInt("kdf_version", 0));
        assertFalse(secure().getString("pin_hash", "").contains("246810"));
        assertTrue(PinSession.unlocked);
        assertTrue(PinSecurity.verifyPin(context(), "246810"));
    }

    @Test
    public void unlockingWithTheRightPinReturnsOkAndAWrongOneShowsTheError() {
        PinSecurity.savePin(context(), "135790");
        PinSession.lockTimestamp = 5L;
        PinLockActivity activity = open(0);
        assertEquals(s(R.string.pin_subtitle), subtitle(activity));
        tap(activity, "135791");
        assertEquals(s(R.string.pin_wrong), error(activity));
        assertEquals(0, activity.enteredPin.length());
        tap(activity, "135790");
        assertEquals(Activity.RESULT_OK, resultCode(activity));
        assertTrue(PinSession.unlocked);
        assertEquals(0L, PinSession.lockTimestamp);
    }

    @Test
    public void fiveWrongPinsLockTheKeysAndTheCountdownTicksUntilItEnds() {
        PinSecurity.savePin(context(), "135790");
        PinLockActivity activity = open(0);
        for (int i = 0; i < 4; i++) {
            tap(activity, "000000");
        }
        assertEquals(s(R.string.pin_wrong), error(activity));
        tap(activity, "000000");
        assertFalse(activity.binding.btnKey5.isEnabled());
        assertEquals(context().getString(R.string.pin_lockout, "30s"), error(activity));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(context().getString(R.string.pin_lockout, "29s"), error(activity));
        activity.binding.btnKey1.callOnClick();
        assertEquals("no digit is taken during a lockout", 0, activity.enteredPin.length());

        ShadowLooper.idleMainLooper(27, TimeUnit.SECONDS);
        assertFalse(activity.binding.btnKey5.isEnabled());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(activity.binding.btnKey5.isEnabled());
        tap(activity, "135790");
        assertEquals(Activity.RESULT_OK, resultCode(activity));
    }

    @Test
    public void changingAskForTheCurrentPinThenTheNewOneTwice() {
        PinSecurity.savePin(context(), "111111");
        PinLockActivity activity = open(2);
        assertEquals(s(R.string.pin_change_subtitle), subtitle(activity));
        tap(activity, "222222");
        assertEquals(s(R.string.pin_wrong), error(activity));
        tap(activity, "111111");
        assertEquals(s(R.string.pin_enter_new), subtitle(activity));
        tap(activity, "333333");
        assertEquals(s(R.string.pin_confirm), subtitle(activity));
        tap(activity, "333334");
        assertEquals(s(R.string.pin_mismatch), error(activity));
        assertEquals("a mismatch asks for the new PIN again", s(R.string.pin_enter_new), subtitle(activity));
        tap(activity, "444444");
        tap(activity, "444444");
        assertEquals(Activity.RESULT_OK, resultCode(activity));
        assertTrue(PinSecurity.verifyPin(context(), "444444"));
        assertFalse(PinSecurity.verifyPin(context(), "111111"));
    }

    @Test
    public void removingNeedsThePinAndTurnsBiometricUnlockOff() {
        PinSecurity.savePin(context(), "111111");
        bio(true);
        PinSession.unlocked = true;
        PinLockActivity activity = open(3);
        assertEquals(s(R.string.pin_disable_subtitle), subtitle(activity));
        tap(activity, "111112");
        assertEquals(s(R.string.pin_wrong), error(activity));
        tap(activity, "111111");
        assertEquals(Activity.RESULT_OK, resultCode(activity));
        assertFalse(secure().getBoolean("enabled", false));
        assertFalse(new AppSettings(context()).preferences.getBoolean("biometric_unlock_enabled", true));
        assertFalse(PinSession.unlocked);
    }

    @Test
    public void theDotsFillAsDigitsComeTheNewestAnimatesAndBackspaceEmptiesOne() {
        PinLockActivity activity = open(1);
        View[] dots = {activity.binding.dot1, activity.binding.dot2, activity.binding.dot3,
                activity.binding.dot4, activity.binding.dot5, activity.binding.dot6};
        tap(activity, "123");
        for (int i = 0; i < 6; i++) {
            assertEquals("dot " + (i + 1), i < 3 ? R.drawable.pin_dot_filled : R.drawable.pin_dot_empty,
                    Shadows.shadowOf(dots[i].getBackground()).getCreatedFromResId());
        }
        assertNotNull("the newest dot animates", dots[2].getAnimation());
        assertNull(dots[3].getAnimation());

        activity.binding.btnKeyBackspace.performClick();
        assertEquals("12", activity.enteredPin.toString());
        assertEquals(R.drawable.pin_dot_empty, Shadows.shadowOf(dots[2].getBackground()).getCreatedFromResId());
    }

    @Test
    public void aLegacyPinHasFourDigits() throws Exception {
        byte[] salt = {1, 2, 3, 4};
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(salt);
        byte[] hash = digest.digest("4321".getBytes(StandardCharsets.UTF_8));
        secure().edit().putString("pin_hash", Base64.getEncoder().encodeToString(hash))
                .putString("pin_salt", Base64.getEncoder().encodeToString(salt))
                .putInt("kdf_version", 1).putBoolean("enabled", true).commit();
        PinLockActivity activity = open(0);
        tap(activity, "4321");
        assertEquals(Activity.RESULT_OK, resultCode(activity));
    }

    @Test
    public void theUpArrowAndBackLeaveTheFlowButBackInUnlockReportsACancel() {
        PinLockActivity setting = open(1);
        assertNotNull(setting.binding.toolbar.getNavigationIcon());
        tap(setting, "12");
        for (int i = 0; i < setting.binding.toolbar.getChildCount(); i++) {
            if (setting.binding.toolbar.getChildAt(i) instanceof ImageButton) {
                setting.binding.toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, resultCode(setting));

        PinSecurity.savePin(context(), "111111");
        PinLockActivity unlocking = open(0);
        assertNull("no up arrow in unlock mode", unlocking.binding.toolbar.getNavigationIcon());
        unlocking.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(unlocking.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, resultCode(unlocking));
        assertFalse(PinSession.unlocked);
    }

    @Test
    public void aBiometricSuccessOpensTheLockLikeTheRightPin() throws Exception {
        PinSecurity.savePin(context(), "111111");
        bio(true);
        PinLockActivity activity = open(0);
        assertEquals(View.VISIBLE, activity.binding.buttonUseBiometric.getVisibility());
        assertNotNull("the prompt opens by itself", ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, resultCode(activity));
        assertTrue(PinSession.unlocked);
    }

    @Test
    public void theBiometricButtonShowsOnlyInUnlockWithTheSettingAndAPin() {
        bio(true);
        assertEquals("no PIN", View.GONE, open(0).binding.buttonUseBiometric.getVisibility());
        PinSecurity.savePin(context(), "111111");
        assertEquals("not in change mode", View.GONE, open(2).binding.buttonUseBiometric.getVisibility());
        bio(false);
        assertEquals("setting off", View.GONE, open(0).binding.buttonUseBiometric.getVisibility());
    }

    @Test
    public void withoutBiometricsTheButtonHidesAndATapShowsTheToast() {
        ShadowBiometricManager biometrics = Shadow.extract(context().getSystemService(android.hardware.biometrics.BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        PinSecurity.savePin(context(), "111111");
        bio(true);
        PinLockActivity activity = open(0);
        assertEquals(View.GONE, activity.binding.buttonUseBiometric.getVisibility());
        activity.binding.buttonUseBiometric.performClick();
        assertEquals(s(R.string.biometric_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
