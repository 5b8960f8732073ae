/*
 * Drives the home, onboarding, history, settings-language and diagnostics screens under
 * Robolectric. Each test seeds app preferences through AppSettings before building its activity,
 * then reads the shown text back. Two helpers carry most checks: answer completes a pending
 * permission request the way the system would, and texts flattens a view tree into
 * newline-separated lines so a whole screen can be matched with one regex. Tests that wait on
 * background work, such as the banner image or the history list, poll with short sleeps and idle
 * the main looper each time, because the results are posted back to the UI thread.
 */
package com.garsarex.forwarder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import androidx.work.*;

import app.device.HistoryDatabase;
import app.ui2.SettingsRowAction;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import settings.AppSettings;

/** Home, onboarding, history and diagnostics. */
@RunWith(RobolectricTestRunner.class)
public class HomeHistoryDiagnosticsTest {
    /** Answers the permission request as the system does. */
    private static void answer(Activity activity, boolean granted) {
        // The grant is made on the shadow application before the result is delivered, so later
        // permission checks see it. A denial needs only the result code.
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        }
        // The permission request is itself a started activity, so the next started intent is the
        // request that has to be answered.
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The result holds one code per requested permission: 0 means granted and -1 means denied.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent(request).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{granted ? 0 : -1}));
    }

    /**
     * Walks the tree depth-first in child order and appends each TextView's text plus a newline.
     * Visibility is not checked, so GONE views still contribute. Buttons extend TextView, so their
     * labels appear as well.
     */
    private static String texts(View view) {
        String out = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += texts(((ViewGroup) view).getChildAt(i));
        }
        return out;
    }

    @Test
    public void homeSwitchAsksPermissionsThenAccess() {
        // The onboarding_done flag is set before the activity is built, so the home screen itself
        // is what gets shown and tested.
        new AppSettings(RuntimeEnvironment.getApplication()).preferences.edit().putBoolean("onboarding_done", true).commit();
        // The home_tool extra is expected to move the scroll position. The main looper is run for
        // 1000 ms first, because the scroll is applied by posted work.
        var controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("home_tool", "pause")).setup();
        var main = controller.get();
        var ui = main.binding;
        ShadowLooper.idleMainLooper(1000);
        assertTrue(ui.scrollMain.getScrollY() > 0);

        // Turning forwarding on first requests the missing notification permission. A denial
        // leaves the switch off and names that permission in the status line.
        ui.switchForwarding.performClick();
        answer(main, false);
        assertEquals("Permissions not granted: Post Notifications", "" + ui.textStatus.getText());
        assertFalse(ui.switchForwarding.isChecked());
        // The row asks for its permission only.
        ui.permissionsContainer.getChildAt(0).performClick();
        answer(main, true);
        assertTrue(texts(ui.permissionsContainer).startsWith("Post Notifications: granted\n"));
        assertEquals("Notification access is off", "" + ui.textStatus.getText());
        // The permission is now granted but listener access is still off, and no activity has been
        // started. Only the next switch click sends the user to the notification-listener
        // settings.
        assertNull(shadowOf(main).getNextStartedActivity());
        ui.switchForwarding.performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Writing the enabled_notification_listeners secure setting simulates the user granting
        // access. Pausing and resuming makes the activity read the setting again and check the
        // switch.
        Settings.Secure.putString(main.getContentResolver(), "enabled_notification_listeners", main.getPackageName() + "/.Listener");
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(ui.switchForwarding.isChecked());
        assertEquals("Notification access is on", "" + ui.textStatus.getText());

        // Menu item id 2 opens settings; the language test uses the same id.
        shadowOf(main).clickMenuItem(2);
        assertEquals(".SettingsActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void homeShowsTheServersInfoAndTheUpdateState() throws Exception {
        var prefs = new AppSettings(RuntimeEnvironment.getApplication()).preferences;
        // These preferences feed the update notice and the remote info card. The installed version
        // 2.23.0 checked below is not among them.
        prefs.edit().putBoolean("onboarding_done", true).putString("latest_available_version", "2.24.0").putString("remote_info_message", "News")
                .putString("remote_info_button_label", "Read").putString("remote_info_button_url", "https://news.example/1")
                .putString("remote_info_banner_url", "/banners/" + "a".repeat(64) + ".jpg").commit();
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        var main = controller.get();
        var ui = main.binding;
        // The regex fixes the order of the home sections: title, status, the remote message with
        // its button, the update notice, and the hints with the installed version last.
        assertTrue(texts(ui.content).matches("(?s)Forwarder\n+Status\n.*News\nRead\nVersion 2.24.0 is available\n.*Hints\nInstalled version: 2.23.0\n"));
        ui.buttonRemoteInfo.performClick();
        assertEquals("https://news.example/1", shadowOf(main).getNextStartedActivity().getDataString());
        ui.buttonHomeCheckUpdates.performClick();
        assertEquals(".UpdateActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
        // The banner appears only after asynchronous loading. The loop polls up to 200 times at 10
        // ms, about two seconds, and idles the looper each time.
        for (int i = 0; i < 200 && !ui.imageRemoteBanner.isShown(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ui.imageRemoteBanner.isShown());

        // Removing the message and resuming shows that the card is rebuilt from preferences on
        // resume and hidden when there is no message.
        prefs.edit().remove("remote_info_message").commit();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertFalse(ui.cardRemoteInfo.isShown());
    }

    @Test
    public void aMessageWithoutBannerLeavesNoImageBox() {
        new AppSettings(RuntimeEnvironment.getApplication()).preferences.edit().putBoolean("onboarding_done", true)
                .putString("remote_info_message", "News").commit();
        var ui = Robolectric.buildActivity(MainActivity.class).setup().get().binding;
        assertTrue(ui.textRemoteInfo.isShown());
        // The banner is GONE rather than INVISIBLE, so no empty image box keeps its space in the
        // layout.
        assertEquals(View.GONE, ui.imageRemoteBanner.getVisibility());
    }

    @Test
    public void aLanguageChosenInSettingsReachesHomeAfterBack() {
        new AppSettings(RuntimeEnvironment.getApplication()).preferences.edit().putBoolean("onboarding_done", true).commit();
        var home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(home.get()).clickMenuItem(2);
        // Settings is built from the very intent home started, so it receives whatever extras home
        // put on it.
        var settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        // Home is stopped before the language changes, as it would be while sitting under settings
        // in the back stack.
        home.pause().stop();
        // Row action 21 is invoked and option 0 is chosen through the settings hub test's helper.
        SettingsHubTest.choose(new SettingsRowAction(settings.get(), 21)::invoke, 0);
        settings.pause();
        // Home restarts and resumes before settings is stopped and destroyed, which is the order
        // Android uses on back. The status label must then show the newly chosen language.
        home.restart().start().resume();
        settings.stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("Статус", "" + home.get().binding.labelStatus.getText());
    }

    @Test
    public void onboardingPermissionStepAndBack() {
        var onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        assertTrue(texts(onboarding.binding.stepWelcome).startsWith("Welcome!"));
        // Three Next clicks lead to the permissions step. Back from there returns to the chat id
        // step, as the last check shows.
        for (int i = 0; i < 3; i++) {
            onboarding.binding.buttonNext.performClick();
        }
        onboarding.binding.permissionsContainerOnboarding.getChildAt(0).performClick();
        answer(onboarding, true);
        // After the grant, the permission rows are replaced by a single confirmation line.
        assertEquals("Notifications are allowed\n", texts(onboarding.binding.permissionsContainerOnboarding));
        onboarding.binding.buttonBack.performClick();
        assertTrue(onboarding.binding.stepChatId.isShown());
    }

    @Test
    public void historyShowsDueTimesAndOpensPickers() throws Exception {
        var context = RuntimeEnvironment.getApplication();
        // Each history row is linked to a WorkManager job through two tags: entry:<row id returned
        // by add> and due:<i>. The one-hour delay keeps the jobs pending while the screen reads
        // them.
        try (HistoryDatabase database = new HistoryDatabase(context)) {
            for (int i = 0; i < 2; i++) {
                // getResult().get() blocks until the enqueue is recorded, so the screen is sure to
                // see both jobs.
                WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(Worker.class).setInitialDelay(1, TimeUnit.HOURS)
                        .addTag("entry:" + database.add("app", "entry" + i, "", i)).addTag("due:" + i).build()).getResult().get();
            }
        }
        // The open_settings and open_apps extras make the screen open two dialogs at once; both
        // are counted below.
        var history = Robolectric.buildActivity(HistoryActivity.class,
                new Intent().putExtra("open_settings", true).putExtra("open_apps", true)).setup().get();
        String shown = "";
        // The list loads in the background, so the loop polls up to 100 times at 50 ms until
        // entry0 appears.
        for (int i = 0; i < 100 && !shown.contains("entry0"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            shown = texts(history.getWindow().getDecorView());
        }
        // entry1 is listed before entry0. entry0, with tag due:0, reads Sending now, while entry1
        // shows a sending time. The line between the two entries is not pinned by the regex.
        assertTrue(shown.matches("(?s).*\nentry1\nSending at [^\n]+\n[^\n]+\nentry0\nSending now\n.*"));

        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // The first shown dialog is the time picker. updateTime(7, 5) followed by a positive click
        // stores the hour and minute, which are combined here as 7*100+5 = 705.
        var picker = (TimePickerDialog) ShadowDialog.getShownDialogs().get(0);
        picker.updateTime(7, 5);
        picker.onClick(picker, Dialog.BUTTON_POSITIVE);
        var prefs = new AppSettings(history).preferences;
        assertEquals(705, prefs.getInt("morning_hour", 0) * 100 + prefs.getInt("morning_minute", 0));
    }

    @Test
    public void diagnosticsShowsAndExportsTheReport() {
        var diagnostics = Robolectric.buildActivity(DiagnosticsActivity.class).setup().get();
        // The regex pins the report's last lines in order, ending with a blank line. A fresh test
        // has no license, no PIN and no notification permission.
        assertTrue(texts(diagnostics.report).matches("(?s).*\nApp version: 2.23.0\nAndroid: .+\nDevice: .*\nLicense: not activated\nPIN lock: off\nNotification permission: denied\n\n"));
        // Three picker outcomes are tried in turn: a cancel with no URI, a URI backed by an
        // in-memory stream, and a URI whose stream supplier throws SecurityException.
        Uri saved = Uri.parse("content://f/1"), broken = Uri.parse("content://f/2");
        var written = new ByteArrayOutputStream();
        var files = shadowOf(diagnostics.getContentResolver());
        files.registerOutputStream(saved, written);
        files.registerOutputStreamSupplier(broken, () -> {
            throw new SecurityException();
        });
        // The export button is found by position, as the fourth child of the report's parent.
        View export = ((ViewGroup) diagnostics.report.getParent()).getChildAt(3);
        String toasts = "";
        for (Uri picked : new Uri[]{null, saved, broken}) {
            export.performClick();
            shadowOf(diagnostics).receiveResult(shadowOf(diagnostics).getNextStartedActivity(),
                    picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(picked));
            Toast toast = ShadowToast.getLatestToast();
            // Durations 0 and 1 are Toast.LENGTH_SHORT and Toast.LENGTH_LONG. A cancel leaves no
            // toast, which is recorded as none. The toast is read right after each pick, so a
            // stale toast would show up as a wrong entry.
            toasts += toast == null ? "none|" : ShadowToast.getTextOfLatestToast() + " " + toast.getDuration() + "|";
        }
        assertEquals("none|Diagnostics report saved 0|Could not save the diagnostics report 1|", toasts);
        assertTrue(written.toString().contains("App version: 2.23.0\n"));
    }
}
