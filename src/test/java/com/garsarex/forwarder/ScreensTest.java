/*
 * Robolectric tests that the manifest's launcher resolves to MainActivity and shows the home
 * layout once onboarding is marked done. They also check that a first start routes through
 * OnboardingActivity's four steps and back to MainActivity, that every declared activity can be
 * created without closing itself, and that the support screen's requests button starts
 * SupportTicketsActivity. The tests share nothing but the app's preferences, which
 * setOnboardingDone writes before any screen is built when a test needs the home screen rather
 * than onboarding.
 */
package com.garsarex.forwarder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import settings.AppSettings;

/** The screens the manifest declares: the launcher shows home, and every screen opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void setOnboardingDone() {
        // commit writes synchronously, so the flag is already stored when the next activity reads
        // it in onCreate.
        new AppSettings(context()).preferences.edit().putBoolean("onboarding_done", true).commit();
    }

    @Test
    public void launcherStartsAndShowsTheHomeLayout() throws Exception {
        setOnboardingDone();
        // The intent is resolved from the manifest as the system would, so moving the launcher
        // category to another activity fails the class check below.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertNotNull("the manifest names a launcher activity", launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        assertEquals(MainActivity.class, launcher);
        // setup() runs create, start, post-create, resume and visible, so the layout is inflated
        // and attached before views are looked up.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.root_main));
        View forwarding = activity.findViewById(R.id.switch_forwarding);
        // isShown needs the switch and every ancestor to be visible, so a hidden home layout fails
        // here even though findViewById still finds the view.
        assertTrue(forwarding.isShown());
    }

    @Test
    public void firstStartOpensOnboardingWhoseLastStepOpensHome() {
        // The flag is not set in this test, so MainActivity is expected to finish at once and hand
        // over to onboarding.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        View[] steps = {onboarding.binding.stepWelcome, onboarding.binding.stepToken, onboarding.binding.stepChatId, onboarding.binding.stepFinish};
        // Each pass requires exactly one step to be VISIBLE, namely step i, and then clicks Next.
        // The fourth click, on the finish step, is expected to save the flag and start
        // MainActivity.
        for (int i = 0; i < steps.length; i++) {
            for (int j = 0; j < steps.length; j++) {
                assertEquals("step " + i + ", view " + j, i == j, steps[j].getVisibility() == View.VISIBLE);
            }
            onboarding.binding.buttonNext.performClick();
        }
        assertTrue(new AppSettings(onboarding).preferences.getBoolean("onboarding_done", false));
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void everyDeclaredScreenOpens() throws Exception {
        setOnboardingDone();
        PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES);
        // This is a lower bound on declared activities, so dropping screens from the manifest
        // below it fails here.
        assertTrue(info.activities.length >= 19);
        for (ActivityInfo declared : info.activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(declared.name);
            // No intent is passed, so each screen starts without extras and must stay open without
            // them.
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertNotNull(declared.name, activity.getWindow().getDecorView());
            assertFalse(declared.name + " closed itself", activity.isFinishing());
        }
    }

    @Test
    public void supportRequestsButtonOpensTheTickets() {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        support.binding.buttonOpenRequests.performClick();
        // getNextStartedActivity pops the oldest recorded intent, and Robolectric does not launch
        // it, so only the target class is checked.
        assertEquals(SupportTicketsActivity.class.getName(), Shadows.shadowOf(support).getNextStartedActivity().getComponent().getClassName());
    }
}
