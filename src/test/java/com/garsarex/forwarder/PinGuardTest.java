package com.garsarex.forwarder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.security.PinSecurity;
import app.security.PinSession;
import app.ui2.PinGuardedActivity;

import androidx.lifecycle.Lifecycle;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import settings.AppSettings;

/** PinGuardedActivity: when it asks for the PIN, and what the lock screen's answer does. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.garsarex.forwarder", "app.security", "app.ui2"})
public class PinGuardTest {
    public static class Guarded extends PinGuardedActivity {
        int unlockedCalls;

        @Override
        public void onUnlocked() {
            unlockedCalls++;
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void reset() {
        context().getSharedPreferences("pin_lock_secure", 0).edit().clear().commit();
        new AppSettings(context()).preferences.edit().clear().commit();
        PinSession.unlocked = false;
        PinSession.lockTimestamp = 0L;
    }

    private final List<ActivityController<Guarded>> opened = new ArrayList<>();

    ActivityController<Guarded> open() {
        ActivityController<Guarded> controller = Robolectric.buildActivity(Guarded.class).setup();
        opened.add(controller);
        return controller;
    }

    /** Every screen a test opened is stopped, so the guard's count of started screens ends at 0. */
    @After
    public void closeAll() {
        for (ActivityController<Guarded> controller : opened) {
            if (controller.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                controller.pause().stop();
            }
        }
    }

    static Intent lockRequest(Activity activity) {
        ShadowActivity.IntentForResult next = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        if (next == null) {
            return null;
        }
        assertEquals(PinLockActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(0, next.intent.getIntExtra("pin_mode", -1));
        return next.intent;
    }

    @Test
    public void aLockedSessionOpensTheLockAndTheRightPinLetsTheScreenIn() {
        PinSecurity.savePin(context(), "123456");
        ActivityController<Guarded> controller = open();
        Guarded guarded = controller.get();
        Intent request = lockRequest(guarded);
        // The lock screen the guard asked for, unlocked by its keypad, answers the guard.
        PinLockActivity lock = Robolectric.buildActivity(PinLockActivity.class, request).setup().get();
        PinLockActivityTest.tap(lock, "123456");
        ShadowActivity shadowLock = Shadows.shadowOf(lock);
        Shadows.shadowOf(guarded).receiveResult(request, shadowLock.getResultCode(), shadowLock.getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(1, guarded.unlockedCalls);
        assertFalse(guarded.isFinishing());

        controller.pause().resume();
        assertNull("an unlocked session is not asked again", lockRequest(guarded));
    }

    @Test
    public void anythingButOkFromTheLockFinishesTheTask() {
        PinSecurity.savePin(context(), "123456");
        Guarded guarded = open().get();
        Intent request = lockRequest(guarded);
        PinLockActivity lock = Robolectric.buildActivity(PinLockActivity.class, request).setup().get();
        lock.getOnBackPressedDispatcher().onBackPressed();
        Shadows.shadowOf(guarded).receiveResult(request, Shadows.shadowOf(lock).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, guarded.unlockedCalls);
        assertTrue(guarded.isFinishing());
    }

    @Test
    public void theAutoLockDelayCountsFromWhenTheAppWentToTheBackground() {
        PinSecurity.savePin(context(), "123456");
        PinSession.unlocked = true;
        ShadowSystemClock.advanceBy(Duration.ofDays(2));

        // 0: at once.
        PinSession.lockTimestamp = ShadowSystem.currentTimeMillis() - 1000L;
        assertTrue(lockRequest(open().get()) != null);

        // 5 minutes: not yet after 4, but after 5.
        new AppSettings(context()).preferences.edit().putInt("auto_lock_delay_min", 5).commit();
        PinSession.unlocked = true;
        PinSession.lockTimestamp = ShadowSystem.currentTimeMillis() - 4 * 60000L;
        assertNull(lockRequest(open().get()));
        assertEquals("a screen that stays unlocked clears the timer", 0L, PinSession.lockTimestamp);
        PinSession.lockTimestamp = ShadowSystem.currentTimeMillis() - 5 * 60000L;
        assertTrue(lockRequest(open().get()) != null);
        assertFalse(PinSession.unlocked);

        // -1: never.
        new AppSettings(context()).preferences.edit().putInt("auto_lock_delay_min", -1).commit();
        PinSession.unlocked = true;
        PinSession.lockTimestamp = ShadowSystem.currentTimeMillis() - 24 * 3600000L;
        assertNull(lockRequest(open().get()));
    }

    @Test
    public void leavingTheLastScreenStartsTheTimer() {
        PinSecurity.savePin(context(), "123456");
        PinSession.unlocked = true;
        ActivityController<Guarded> controller = open();
        controller.pause().stop();
        long stoppedAt = PinSession.lockTimestamp;
        assertTrue(stoppedAt > 0L);
        controller.restart().start().resume();
        assertTrue("the default delay 0 locks at once", lockRequest(controller.get()) != null);
    }
}
