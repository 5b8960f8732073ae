/*
 * Follows each screen that finishes while starting another, printing each hand-over, then prints
 * the final screen's name and visible texts in tree order. It asserts nothing, so it fails only if
 * there is no launch intent, a class cannot be loaded, or a screen throws while starting.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The app's start under its host, Robolectric: launches the launcher activity that the manifest
 * names, as the system would, and prints the texts the screen shows. Run it with the command in
 * README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // The launch intent is passed along as the system would pass it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // A screen that hands over to another as it starts (first start: onboarding) is followed.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // The loop stops once a screen stays open or started nothing. A screen that finished
        // without starting another is still printed.
        while (activity.isFinishing() && next != null) {
            System.out.println("(" + activity.getClass().getSimpleName() + " opened " + next.getComponent().getShortClassName() + ")");
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Passing the recorded intent gives the next screen its extras.
            activity = Robolectric.buildActivity(nextClass, next).setup().get();
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so nothing below it is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
