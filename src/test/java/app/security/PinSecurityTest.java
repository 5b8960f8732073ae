package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/** The failure counter and lockout behind the keypad. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.garsarex.forwarder", "app.security", "app.ui2"})
public class PinSecurityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("pin_lock_secure", 0);

    private long lockoutLeft() {
        return prefs.getLong("lockout_until", 0L) - ShadowSystem.currentTimeMillis();
    }

    @Test
    public void withNoPinStoredNothingMatchesAndNothingIsCounted() {
        assertFalse(PinSecurity.verifyPin(context, ""));
        assertFalse(prefs.contains("failed_attempts"));
    }

    @Test
    public void lockoutsDoubleFromThirtySecondsUpToFifteenMinutesAndTheRightPinEndsThem() {
        PinSecurity.savePin(context, "192837");
        for (int i = 0; i < 4; i++) {
            assertFalse(PinSecurity.verifyPin(context, "000000"));
        }
        assertFalse("four wrong PINs are free", PinSecurity.isLockedOut(context));
        assertFalse(PinSecurity.verifyPin(context, "000000"));
        assertEquals(30000L, lockoutLeft());
        assertFalse("the right PIN is refused during a lockout", PinSecurity.verifyPin(context, "192837"));
        assertEquals("and counts nothing", 5, prefs.getInt("failed_attempts", 0));

        long[] expected = {60000L, 120000L, 240000L, 480000L, 900000L, 900000L};
        for (long lockout : expected) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(lockoutLeft()));
            assertFalse(PinSecurity.isLockedOut(context));
            assertFalse(PinSecurity.verifyPin(context, "000000"));
            assertEquals(lockout, lockoutLeft());
        }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        assertTrue(PinSecurity.verifyPin(context, "192837"));
        assertFalse(prefs.contains("failed_attempts"));
        assertFalse(prefs.contains("lockout_until"));
        assertFalse("a fresh count after the right PIN", PinSecurity.verifyPin(context, "000000"));
        assertFalse(PinSecurity.isLockedOut(context));
    }
}
