/*
 * Exercises the PIN lock screen, the PinSecurity store and the PinGuardedActivity guard. Every
 * test starts locked, because lock() clears the static PinSession fields and the static
 * startedScreens count, which otherwise outlive each test's activities. The pin_mode extra picks
 * the flow, as the tests show: 0 unlocks, 1 sets, 2 changes and 3 removes. tap presses keypad
 * buttons by the resource id name btnKey plus the digit. asks builds a Guarded screen, reports
 * whether it started the lock screen, and records the lock timestamp it found. Lockout timing is
 * read from the pin_lock_secure preferences against the shadow clock.
 */
package com.garsarex.forwarder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.*;
import app.security.*;
import app.ui2.PinGuardedActivity;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import settings.AppSettings;

/**
 * Instrumenting these packages makes their System.currentTimeMillis calls follow the shadow clock,
 * which the lockout and auto-lock tests advance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.garsarex.forwarder", "app.security", "app.ui2"})
public class PinLockActivityTest {
    // Counts onUnlocked calls, so a test can tell whether the guard let the screen through.
    public static class Guarded extends PinGuardedActivity {
        int unlocks;

        @Override
        public void onUnlocked() {
            unlocks++;
        }
    }

    final Context c = RuntimeEnvironment.getApplication();
    final SharedPreferences secure = c.getSharedPreferences("pin_lock_secure", 0);
    final SharedPreferences prefs = new AppSettings(c).preferences;
    // Holds PinSession.lockTimestamp as it was right after the guarded screen was set up by asks.
    long stamp;

    @Before
    public void lock() {
        PinSession.unlocked = false;
        PinSession.lockTimestamp = 0;
        // startedScreens is reset by reflection because the test has no other way to reach it.
        ReflectionHelpers.setStaticField(PinGuardedActivity.class, "startedScreens", 0);
    }

    PinLockActivity open(int mode) {
        Intent i = new Intent(c, PinLockActivity.class).putExtra("pin_mode", mode);
        return Robolectric.buildActivity(PinLockActivity.class, i).setup().get();
    }

    static void tap(Activity a, String digits) {
        for (char d : digits.toCharArray()) {
            a.findViewById(a.getResources().getIdentifier("btnKey" + d, "id", a.getPackageName())).performClick();
        }
    }

    String s(int id) {
        return c.getString(id);
    }

    static String sub(PinLockActivity a) {
        return a.binding.textPinSubtitle.getText().toString();
    }

    static String err(PinLockActivity a) {
        return a.binding.textPinError.isShown() ? a.binding.textPinError.getText().toString() : null;
    }

    static int result(Activity a) {
        return shadowOf(a).getResultCode();
    }

    static int bg(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    long left() {
        // Remaining lockout in ms. It is clamped at 0 when lockout_until has passed or is absent.
        return Math.max(0, secure.getLong("lockout_until", 0) - ShadowSystem.currentTimeMillis());
    }

    boolean asks() {
        var g = Robolectric.buildActivity(Guarded.class).setup();
        // Only a request started for a result counts as asking for the PIN.
        boolean asked = shadowOf(g.get()).getNextStartedActivityForResult() != null;
        stamp = PinSession.lockTimestamp;
        // Stopping a guarded screen sets a new lock timestamp, as guardAsksAndActsOnTheAnswer
        // shows, so stamp is read before the stop.
        g.pause().stop();
        return asked;
    }

    @Test
    public void setsAPinTwice() {
        PinLockActivity a = open(1);
        // Six digits move to the confirm step. A mismatched confirmation goes back to the first
        // step and shows an error.
        tap(a, "123456");
        assertEquals(s(R.string.pin_confirm), sub(a));
        tap(a, "123457");
        assertEquals(s(R.string.pin_mismatch), err(a));
        assertEquals(s(R.string.pin_set_subtitle), sub(a));
        // Twelve taps are the new PIN and its confirmation, six digits each. A result of -1 is
        // RESULT_OK.
        tap(a, "246810246810");
        assertEquals(-1, result(a));
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("pin_mode", 0));
        // A newly set PIN is stored with kdf_version 2. Version 1 is the legacy SHA-256 format
        // tested below.
        assertEquals(2, secure.getInt("kdf_version", 0));
        assertTrue(secure.getBoolean("enabled", false) && PinSession.unlocked);
        assertTrue(PinSecurity.verifyPin(c, "246810"));
    }

    @Test
    public void unlocksOrLocksOut() {
        PinSecurity.savePin(c, "135790");
        PinLockActivity a = open(0);
        // One wrong PIN shows an error. The next 24 digits are four more wrong entries, and that
        // fifth failure starts a 30 s lockout that disables the keypad.
        tap(a, "000000");
        assertEquals(s(R.string.pin_wrong), err(a));
        tap(a, "000000000000000000000000");
        assertFalse(a.binding.btnKey5.isEnabled());
        assertEquals(c.getString(R.string.pin_lockout, "30s"), err(a));
        // After one second of looper time the message reads 29s, so the countdown is refreshed on
        // the main looper.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(c.getString(R.string.pin_lockout, "29s"), err(a));
        // Taps are ignored during the lockout, so no digits are entered.
        tap(a, "1");
        assertEquals(0, a.enteredPin.length());
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(a.binding.btnKey5.isEnabled());
        assertNull(err(a));
        tap(a, "135790");
        assertEquals(-1, result(a));
        assertTrue(PinSession.unlocked);
    }

    @Test
    public void aLegacyPinHasFourDigits() throws Exception {
        // A legacy PIN is the Base64 of an unsalted SHA-256 hash with kdf_version 1. Its four
        // digits must unlock after four taps instead of six.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("4321".getBytes());
        secure.edit().putString("pin_hash", Base64.getEncoder().encodeToString(hash))
                .putInt("kdf_version", 1).putBoolean("enabled", true).commit();
        PinLockActivity a = open(0);
        tap(a, "4321");
        assertEquals(-1, result(a));
    }

    @Test
    public void lockoutsDoubleToFifteenMinutes() {
        // An empty PIN fails while no PIN is stored.
        assertFalse(PinSecurity.verifyPin(c, ""));
        PinSecurity.savePin(c, "192837");
        // Expected lockout in seconds after each failure: none for the first four, then 30 s
        // doubling each time up to 480, then capped at 900 (15 minutes). Each round first waits
        // out the current lockout.
        for (long s : new long[] {0, 0, 0, 0, 30, 60, 120, 240, 480, 900, 900}) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(left()));
            assertFalse(PinSecurity.verifyPin(c, "000000"));
            assertEquals(s * 1000, left());
        }
        // During the lockout even the right PIN is refused, and the attempt is not counted, so the
        // counter stays at 11.
        assertFalse(PinSecurity.verifyPin(c, "192837"));
        assertEquals(11, secure.getInt("failed_attempts", 0));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        // A success after the lockout removes both the attempt counter and lockout_until.
        assertTrue(PinSecurity.verifyPin(c, "192837"));
        assertFalse(secure.contains("failed_attempts") || secure.contains("lockout_until"));
    }

    @Test
    public void changesThenRemoves() {
        PinSecurity.savePin(c, "111111");
        // Change mode checks the current PIN first. After that, 111111 passes and 333333 becomes
        // the new PIN to confirm; a mismatch goes back to the enter-new step.
        PinLockActivity a = open(2);
        tap(a, "222222");
        assertEquals(s(R.string.pin_wrong), err(a));
        tap(a, "111111333333");
        assertEquals(s(R.string.pin_confirm), sub(a));
        tap(a, "333334");
        assertEquals(s(R.string.pin_mismatch), err(a));
        assertEquals(s(R.string.pin_enter_new), sub(a));
        tap(a, "444444444444");
        assertEquals(-1, result(a));

        // Removing the PIN must also turn off biometric unlock, so the flag is switched on first.
        prefs.edit().putBoolean("biometric_unlock_enabled", true).commit();
        a = open(3);
        tap(a, "111111");
        assertEquals(s(R.string.pin_wrong), err(a));
        tap(a, "444444");
        assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("pin_mode", 0));
        assertFalse(secure.getBoolean("enabled", true) || prefs.getBoolean("biometric_unlock_enabled", true));
    }

    @Test
    public void dotsBackspaceUpAndBack() {
        PinLockActivity a = open(1);
        var b = a.binding;
        tap(a, "123");
        // The third dot is filled and the fourth is empty, and the dot that was just filled is
        // animating.
        assertEquals(R.drawable.pin_dot_filled, bg(b.dot3));
        assertEquals(R.drawable.pin_dot_empty, bg(b.dot4));
        assertNotNull(b.dot3.getAnimation());
        b.btnKeyBackspace.performClick();
        assertEquals("12", a.enteredPin.toString());
        assertEquals(R.drawable.pin_dot_empty, bg(b.dot3));
        // The toolbar's navigation button is an ImageButton. In set mode it finishes the screen.
        for (int i = 0; i < b.toolbar.getChildCount(); i++) {
            if (b.toolbar.getChildAt(i) instanceof ImageButton) b.toolbar.getChildAt(i).performClick();
        }
        assertTrue(a.isFinishing());

        PinSecurity.savePin(c, "111111");
        a = open(0);
        // Unlock mode has no up button. Back finishes the screen with RESULT_CANCELED (0) and does
        // not unlock.
        assertNull(a.binding.toolbar.getNavigationIcon());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing() && !PinSession.unlocked);
        assertEquals(0, result(a));
    }

    @Test
    public void guardAsksAndActsOnTheAnswer() {
        PinSecurity.savePin(c, "123456");
        var g = Robolectric.buildActivity(Guarded.class).setup();
        // The guard asks for the PIN with pin_mode 0, the unlock flow.
        Intent ask = shadowOf(g.get()).getNextStartedActivityForResult().intent;
        assertEquals(0, ask.getIntExtra("pin_mode", -1));
        var lockScreen = Robolectric.buildActivity(PinLockActivity.class, ask).setup();
        PinLockActivity lock = lockScreen.get();
        tap(lock, "123456");
        // The lock screen's result is handed back by hand, because Robolectric does not route
        // results between separately built activities.
        shadowOf(g.get()).receiveResult(ask, result(lock), null);
        assertEquals(1, g.get().unlocks);
        lockScreen.pause().stop();

        // Stopping the guarded screen stamps the lock time. On restart the guard asks again, and a
        // cancelled answer (0) finishes the guarded screen.
        g.pause().stop();
        assertTrue(PinSession.lockTimestamp > 0);
        g.restart().start().resume();
        ask = shadowOf(g.get()).getNextStartedActivityForResult().intent;
        shadowOf(g.get()).receiveResult(ask, 0, null);
        assertTrue(g.get().isFinishing());
        g.pause().stop();
    }

    @Test
    public void cancellingAPinScreenFromSettingsStaysInTheApp() {
        PinSecurity.savePin(c, "123456");
        PinSession.unlocked = true;
        var settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Each of the first two PIN settings choices opens the PIN screen for a result. Cancelling
        // it with back must not start another PIN prompt when settings returns.
        for (int choice = 0; choice < 2; choice++) {
            settings.get().binding.buttonPinSettings.performClick();
            ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            list.performItemClick(list.getChildAt(choice), choice, choice);
            Intent pinScreen = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
            // The lifecycle calls follow Android's order. Settings pauses before the lock screen
            // is set up and stops after it. On return the lock pauses, settings restarts, receives
            // the result and resumes, and the lock stops last.
            settings.pause();
            var lock = Robolectric.buildActivity(PinLockActivity.class, pinScreen).setup();
            settings.stop();
            lock.get().getOnBackPressedDispatcher().onBackPressed();
            lock.pause();
            settings.restart();
            shadowOf(settings.get()).receiveResult(pinScreen, result(lock.get()), null);
            settings.resume();
            lock.stop();
            assertNull(shadowOf(settings.get()).getNextStartedActivityForResult());
        }
        // A normal stop and restart of settings still asks for the unlock PIN, mode 0.
        settings.pause().stop().restart().resume();
        assertEquals(0, shadowOf(settings.get()).getNextStartedActivityForResult().intent.getIntExtra("pin_mode", -1));
    }

    @Test
    public void autoLockDelay() {
        PinSecurity.savePin(c, "123456");
        // Advancing the clock by a day keeps the back-dated timestamps below well above zero.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        long now = ShadowSystem.currentTimeMillis();
        // With a 5-minute delay, a lock time 240000 ms (4 min) ago does not ask and leaves the
        // timestamp at 0. At 300000 ms (exactly 5 min) it asks, so the boundary itself counts as
        // expired.
        prefs.edit().putInt("auto_lock_delay_min", 5).commit();
        PinSession.unlocked = true;
        PinSession.lockTimestamp = now - 240000;
        assertFalse(asks());
        assertEquals(0, stamp);
        PinSession.lockTimestamp = now - 300000;
        assertTrue(asks());

        // A delay of -1 never asks, even when the lock timestamp is 1.
        prefs.edit().putInt("auto_lock_delay_min", -1).commit();
        PinSession.unlocked = true;
        PinSession.lockTimestamp = 1;
        assertFalse(asks());
    }

    @Test
    public void biometrics() throws Exception {
        prefs.edit().putBoolean("biometric_unlock_enabled", true).commit();
        // The biometric button stays hidden when no PIN is saved, and also in change mode when one
        // is saved.
        assertEquals(View.GONE, open(0).binding.buttonUseBiometric.getVisibility());
        PinSecurity.savePin(c, "111111");
        assertEquals(View.GONE, open(2).binding.buttonUseBiometric.getVisibility());
        PinLockActivity a = open(0);
        assertEquals(View.VISIBLE, a.binding.buttonUseBiometric.getVisibility());
        // The shadow prompt reports success asynchronously, so the loop polls for up to about two
        // seconds for the screen to finish.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(-1, result(a));
        assertTrue(PinSession.unlocked);

        ((ShadowBiometricManager) Shadow.extract(c.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // When biometrics cannot authenticate the button is hidden, and a click anyway only shows
        // the unavailable toast.
        a = open(0);
        assertEquals(View.GONE, a.binding.buttonUseBiometric.getVisibility());
        a.binding.buttonUseBiometric.performClick();
        assertEquals(s(R.string.biometric_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
