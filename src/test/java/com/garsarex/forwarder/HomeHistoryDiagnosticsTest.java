package com.garsarex.forwarder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import app.device.HistoryDatabase;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import settings.AppSettings;

/** Home, onboarding's permission step, history and diagnostics, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class HomeHistoryDiagnosticsTest {
    private static final String NOTIFY = Manifest.permission.POST_NOTIFICATIONS;

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static MainActivity home(ActivityController<MainActivity> controller) {
        new AppSettings(context()).preferences.edit().putBoolean("onboarding_done", true).commit();
        return controller.setup().get();
    }

    /** Answers the activity's last permission request as the system dialog would. */
    private static void answer(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(NOTIFY, request.requestedPermissions[0]);
        if (granted) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NOTIFY);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deniedPermissionIsNamedAndTheSwitchGoesBack() {
        MainActivity main = home(Robolectric.buildActivity(MainActivity.class));
        main.binding.switchForwarding.performClick();
        answer(main, false);
        assertEquals("Permissions not granted: Post Notifications", main.binding.textStatus.getText().toString());
        assertFalse(main.binding.switchForwarding.isChecked());
        assertFalse(main.prefs.preferences.getBoolean("forwarding_enabled", false));
        // Only the system's permission dialog was opened, not the notification access page.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Shadows.shadowOf(main).getNextStartedActivity().getAction());
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void grantedPermissionLeadsToNotificationAccessAndTheResumeRefreshTurnsForwardingOn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = home(controller);
        assertTrue(texts(main.binding.permissionsContainer).contains("not granted"));
        main.binding.switchForwarding.performClick();
        answer(main, true);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, Shadows.shadowOf(main).getNextStartedActivity().getAction());
        assertFalse("no access yet", main.binding.switchForwarding.isChecked());

        // The user allows access on the system page and comes back.
        Settings.Secure.putString(main.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(main, "app.Listener").flattenToString());
        controller.pause().resume();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.binding.switchForwarding.isChecked());
        String rows = texts(main.binding.permissionsContainer);
        assertFalse(rows, rows.contains("not granted"));
    }

    @Test
    public void toolbarReachesHistoryAndSettings() {
        MainActivity main = home(Robolectric.buildActivity(MainActivity.class));
        Shadows.shadowOf(main).clickMenuItem(1);
        assertEquals(HistoryActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Shadows.shadowOf(main).clickMenuItem(2);
        assertEquals(SettingsActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeToolScrollsToItsCard() {
        Intent intent = new Intent(context(), MainActivity.class).putExtra("home_tool", "pause");
        MainActivity main = home(Robolectric.buildActivity(MainActivity.class, intent));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(main.binding.scrollMain.getScrollY() > 0);
    }

    @Test
    public void onboardingAsksOnItsLastStepAndRedrawsAfterTheAnswer() {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            onboarding.binding.buttonNext.performClick();
        }
        onboarding.binding.buttonBack.performClick();
        assertEquals(View.VISIBLE, onboarding.binding.stepChatId.getVisibility());
        onboarding.binding.buttonNext.performClick();
        ViewGroup rows = onboarding.binding.permissionsContainerOnboarding;
        rows.getChildAt(0).performClick();
        answer(onboarding, true);
        assertEquals("Notifications are allowed", texts(rows).trim());
        assertEquals(View.VISIBLE, onboarding.binding.stepFinish.getVisibility());
    }

    public static final class Idle extends Worker {
        public Idle(Context context, WorkerParameters params) {
            super(context, params);
        }

        @Override
        public Result doWork() {
            return Result.success();
        }
    }

    @Test
    public void historyShowsDueTimesFromPendingWork() throws Exception {
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        WorkManager.initialize(context(), new Configuration.Builder().setExecutor(Runnable::run).build());
        long now = System.currentTimeMillis();
        long soon;
        long later;
        try (HistoryDatabase database = new HistoryDatabase(context())) {
            soon = database.add("org.example.a", "first", "", now - 3000);
            later = database.add("org.example.b", "second", "", now - 2000);
            database.add("org.example.c", "third", "", now - 1000);
        }
        WorkManager work = WorkManager.getInstance(context());
        work.enqueue(new OneTimeWorkRequest.Builder(Idle.class).setInitialDelay(1, TimeUnit.HOURS)
                .addTag("entry:" + soon).addTag("due:0").build()).getResult().get();
        work.enqueue(new OneTimeWorkRequest.Builder(Idle.class).setInitialDelay(1, TimeUnit.HOURS)
                .addTag("entry:" + later).addTag("due:" + (now + 3_600_000)).build()).getResult().get();

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        String shown = "";
        for (int i = 0; i < 100 && !shown.contains("third"); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            shown = texts(history.getWindow().getDecorView());
        }
        // Newest first: third (no work), second (due later), first (due now).
        int third = shown.indexOf("third");
        int second = shown.indexOf("second");
        int first = shown.indexOf("first");
        assertTrue(shown, third >= 0 && third < second && second < first);
        assertFalse(shown, shown.substring(third, second).contains("Sending"));
        assertTrue(shown, shown.substring(second, first).contains("Sending at "));
        assertTrue(shown, shown.substring(first).contains("Sending now"));
    }

    @Test
    public void morningTimeIsPickedSavedAndShown() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(context(), HistoryActivity.class).putExtra("open_settings", true)).setup().get();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.updateTime(7, 5);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppSettings settings = new AppSettings(history);
        assertEquals(7, settings.preferences.getInt("morning_hour", -1));
        assertEquals(5, settings.preferences.getInt("morning_minute", -1));
        assertTrue(texts(history.getWindow().getDecorView()).contains("07:05"));
    }

    @Test
    public void openAppsShowsTheAppPicker() {
        Robolectric.buildActivity(HistoryActivity.class,
                new Intent(context(), HistoryActivity.class).putExtra("open_apps", true)).setup();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        assertTrue(sheet.findViewById(R.id.recycler_apps) != null);
    }

    private static MaterialButton exportButton(View view) {
        if (view instanceof MaterialButton) {
            return (MaterialButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MaterialButton found = exportButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks export and answers the file picker. */
    private static void export(DiagnosticsActivity diagnostics, int resultCode, Uri picked) {
        exportButton(diagnostics.getWindow().getDecorView()).performClick();
        Intent request = Shadows.shadowOf(diagnostics).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertEquals("forwarder-diagnostics.txt", request.getStringExtra(Intent.EXTRA_TITLE));
        Shadows.shadowOf(diagnostics).receiveResult(request, resultCode, picked == null ? null : new Intent().setData(picked));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void diagnosticsShowsTheReportAndExportsIt() {
        keystore.AndroidKeyStoreStandIn.install();
        DiagnosticsActivity diagnostics = Robolectric.buildActivity(DiagnosticsActivity.class).setup().get();
        String report = diagnostics.report.getText().toString();
        assertTrue(report, report.contains("App version: 2.23.0") && report.contains("PIN lock: off")
                && report.contains("License: not activated") && report.contains("Notification permission: denied"));

        Uri target = Uri.parse("content://files.example/report.txt");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        Shadows.shadowOf(diagnostics.getContentResolver()).registerOutputStream(target, written);
        export(diagnostics, Activity.RESULT_OK, target);
        assertTrue(written.toString().contains("App version: 2.23.0"));
        assertEquals("Diagnostics report saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void exportFailureShowsTheLongToastAndCancelShowsNone() {
        DiagnosticsActivity diagnostics = Robolectric.buildActivity(DiagnosticsActivity.class).setup().get();
        export(diagnostics, Activity.RESULT_CANCELED, null);
        assertEquals(0, ShadowToast.shownToastCount());

        Uri broken = Uri.parse("content://files.example/broken.txt");
        Shadows.shadowOf(diagnostics.getContentResolver()).registerOutputStreamSupplier(broken, () -> new java.io.OutputStream() {
            @Override
            public void write(int b) throws java.io.IOException {
                throw new java.io.IOException("disk full");
            }
        });
        export(diagnostics, Activity.RESULT_OK, broken);
        assertEquals("Could not save the diagnostics report", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
