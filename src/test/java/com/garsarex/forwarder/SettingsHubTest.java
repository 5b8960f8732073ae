package com.garsarex.forwarder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.security.PinSecurity;
import app.security.PinSession;
import app.ui2.ButtonClickListener;
import app.ui2.SettingsPicker;
import app.ui2.SettingsRowAction;
import app.ui2.SettingsUndo;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import settings.AppSettings;

/** The settings hub, its dialogs, undo, the app picker and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {
    /**
     * A fresh process: no undo state and no screens left by another test (Robolectric keeps
     * them, and a night-mode change would recreate them all).
     */
    @Before
    public void forgetUndoStateAndScreens() throws Exception {
        Field screens = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        screens.setAccessible(true);
        ((Collection<?>) screens.get(null)).clear();
        if (SettingsUndo.tracker != null) {
            for (SharedPreferences file : SettingsUndo.preferences) {
                file.unregisterOnSharedPreferenceChangeListener(SettingsUndo.tracker);
            }
        }
        SettingsUndo.tracker = null;
    }

    @After
    public void resetStatics() throws Exception {
        PinSession.unlocked = false;
        forgetUndoStateAndScreens();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static SharedPreferences prefs() {
        return new AppSettings(RuntimeEnvironment.getApplication()).preferences;
    }

    private static long window() {
        return prefs().getLong("notification_bundle_window_ms", -1);
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(intent.getComponent() != null
                ? intent.getComponent().getShortClassName().replaceAll(".*\\.", "") : intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : new TreeSet<>(extras.keySet())) {
                out.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return out.toString();
    }

    private static List<View> all(View view, List<View> out) {
        out.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static String texts(View root) {
        StringBuilder out = new StringBuilder();
        for (View view : all(root, new ArrayList<>())) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('|');
            }
        }
        return out.toString();
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(AlertDialog dialog, int index) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getChildAt(index), index, index);
        idle();
    }

    @Test
    public void hubRowsDoWhatTheirActionsSay() {
        SettingsActivity settings = open();
        Map<Integer, View> found = new TreeMap<>();
        for (View view : all(settings.binding.scrollSettings, new ArrayList<>())) {
            View.OnClickListener listener = Shadows.shadowOf(view).getOnClickListener();
            if (listener instanceof ButtonClickListener) {
                Object target = ((ButtonClickListener) listener).target;
                found.put(target instanceof SettingsRowAction ? ((SettingsRowAction) target).actionId : -1, view);
            }
        }
        String[] expected = {
            "-1 PaymentRemindersActivity", "2 sheet", "3 QuietHoursActivity",
            "4 SettingsActivity section=bundling", "5 MainActivity home_tool=compose", "6 QueueActivity",
            "7 SettingsActivity section=security", "8 SettingsActivity section=backup", "9 SecondPhoneActivity",
            "10 SettingsActivity section=location", "11 SettingsActivity section=commands",
            "12 SettingsActivity section=traffic",
            "13 android.settings.APP_NOTIFICATION_SETTINGS android.provider.extra.APP_PACKAGE=com.garsarex.forwarder",
            "14 HelpHubActivity", "15 DiagnosticsActivity", "16 UpdateActivity", "17 LicenseStatusActivity",
            "18 PrivacyActivity", "19 dialog Forwarder 2.23.0", "20 dialog Theme", "21 dialog Language",
            "22 SettingsActivity section=device", "23 SettingsActivity section=telegram",
            "24 MainActivity home_tool=permissions", "25 HistoryActivity open_settings=true",
            "26 HistoryActivity open_apps=true", "27 MainActivity home_tool=pause",
            "28 toast Nothing to undo in this session",
        };
        assertEquals(expected.length, found.size());
        int n = 0;
        for (Map.Entry<Integer, View> row : found.entrySet()) {
            Dialog before = ShadowDialog.getLatestDialog();
            ShadowToast.reset();
            row.getValue().performClick();
            idle();
            Intent started = Shadows.shadowOf(settings).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            String outcome;
            if (started != null) {
                outcome = describe(started);
            } else if (dialog != before && dialog instanceof BottomSheetDialog) {
                outcome = "sheet";
            } else if (dialog != before) {
                String shown = texts(dialog.getWindow().getDecorView());
                outcome = "dialog " + shown.substring(0, shown.indexOf('|'));
            } else {
                outcome = "toast " + ShadowToast.getTextOfLatestToast();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            assertEquals(expected[n++], row.getKey() + " " + outcome);
        }
    }

    @Test
    public void openSectionShowsOnlyThatPart() {
        SettingsActivity settings = open();
        SettingsActivity.openSection(settings, "telegram");
        Intent intent = Shadows.shadowOf(settings).getNextStartedActivity();
        SettingsActivity section = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals("Telegram", section.getTitle().toString());
        String shown = texts(section.binding.scrollSettings);
        assertTrue(shown, shown.startsWith("Telegram|"));
        assertFalse(shown, shown.contains("|Commands|") || shown.contains(section.getString(R.string.settings_row_undo)));
        assertFalse(section.binding.buttonAutoLockDelay.isShown());
    }

    @Test
    public void bundleWindowOffOnlyAfterConfirmation() {
        SettingsActivity settings = open();
        settings.binding.buttonBundleWindow.performClick();
        choose(latestAlert(), 2);
        assertEquals(10000L, window());
        assertTrue(settings.binding.buttonBundleWindow.getText().toString().endsWith("10 seconds"));

        settings.binding.buttonBundleWindow.performClick();
        choose(latestAlert(), 0);
        AlertDialog confirm = latestAlert();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(settings.getString(R.string.bundle_window_0_warning)));
        assertEquals(10000L, window());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0L, window());
        assertTrue(settings.binding.buttonBundleWindow.getText().toString().endsWith("Off (send each at once)"));
    }

    @Test
    public void pinSettingsRunThroughPinLauncherAndEnableBiometricSwitch() {
        SettingsActivity settings = open();
        assertFalse(settings.binding.switchBiometric.isEnabled());
        settings.binding.buttonPinSettings.performClick();
        Intent set = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("PinLockActivity pin_mode=1", describe(set));

        // The PIN screen saved a PIN and returned: the security part redraws.
        PinSecurity.savePin(settings, "2580");
        PinSession.unlocked = true;
        Shadows.shadowOf(settings).receiveResult(set, Activity.RESULT_OK, null);
        assertTrue(settings.binding.switchBiometric.isEnabled());
        assertFalse(settings.binding.switchBiometric.isChecked());
        settings.binding.switchBiometric.performClick();
        assertTrue(prefs().getBoolean("biometric_unlock_enabled", false));

        for (int choice = 0; choice < 2; choice++) {
            settings.binding.buttonPinSettings.performClick();
            AlertDialog options = latestAlert();
            choose(options, choice);
            assertFalse(options.isShowing());
            assertEquals("PinLockActivity pin_mode=" + (choice + 2),
                    describe(Shadows.shadowOf(settings).getNextStartedActivityForResult().intent));
        }
        assertTrue(open().binding.switchBiometric.isChecked());
    }

    @Test
    public void themeChoiceIsSavedAppliedAndUndoneOnce() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        new SettingsRowAction(settings, 20).invoke();
        choose(latestAlert(), 2);
        assertEquals(2, settings.getSharedPreferences("notify_appearance", 0).getInt("theme", -1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        SettingsActivity current = controller.get();
        ShadowToast.reset();
        new SettingsRowAction(current, 28).invoke();
        idle();
        assertFalse(current.getSharedPreferences("notify_appearance", 0).contains("theme"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertNotSame(current, controller.get());
        assertEquals("Settings restored", ShadowToast.getTextOfLatestToast());

        new SettingsRowAction(controller.get(), 28).invoke();
        assertEquals("Nothing to undo in this session", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoLockChoiceIsSavedShownAndItsUndoRefusedOnceChangedAgain() throws Exception {
        SettingsActivity settings = open();
        settings.binding.buttonAutoLockDelay.performClick();
        AlertDialog dialog = latestAlert();
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        choose(dialog, 3);
        assertFalse(dialog.isShowing());
        assertEquals(15, prefs().getInt("auto_lock_delay_min", 0));
        assertEquals("Auto-lock delay: 15 minutes", settings.binding.buttonAutoLockDelay.getText().toString());
        // Another thread writes the same key; the undo runs before that change is reported.
        Thread other = new Thread(() -> prefs().edit().putInt("auto_lock_delay_min", 5).commit());
        other.start();
        other.join();
        new SettingsRowAction(settings, 28).invoke();
        assertEquals("Settings changed again. Undo unavailable.", ShadowToast.getTextOfLatestToast());
        assertEquals(5, prefs().getInt("auto_lock_delay_min", 0));
        assertFalse(settings.isDestroyed());
    }

    @Test
    public void appPickerListsSearchesAndSavesRowTaps() {
        Context context = RuntimeEnvironment.getApplication();
        String[][] apps = {{"org.example.maps", "Maps"}, {"org.example.chat", "Chat"}};
        for (String[] app : apps) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app[0];
            info.activityInfo.name = app[0] + ".Main";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = app[0];
            info.nonLocalizedLabel = app[1];
            Shadows.shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
        SettingsActivity settings = open();
        new SettingsRowAction(settings, 2).invoke();
        idle();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.recycler_apps);
        layOut(list);
        assertEquals("Chat|Maps|", texts(list));

        View chat = list.getChildAt(0);
        chat.performClick();
        assertTrue(((CheckBox) chat.findViewById(R.id.check_app)).isChecked());
        assertEquals(Collections.singleton("org.example.chat"), SettingsPicker.getForwardedApps(context));
        chat.performClick();
        assertTrue(SettingsPicker.getForwardedApps(context).isEmpty());

        ((TextView) sheet.findViewById(R.id.edit_app_search)).setText("MAP");
        layOut(list);
        assertEquals("Maps|", texts(list));
        list.getChildAt(0).performClick();
        assertEquals(Collections.singleton("org.example.maps"), SettingsPicker.getForwardedApps(context));
    }

    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static void clickUp(Toolbar toolbar) {
        all(toolbar, new ArrayList<>()).stream().filter(v -> v instanceof ImageButton).forEach(View::performClick);
    }

    /** Clicks every button of a screen and tells what each opened. */
    private static String openedBy(Activity activity) {
        StringBuilder opened = new StringBuilder();
        for (View view : all(activity.findViewById(android.R.id.content), new ArrayList<>())) {
            if (view instanceof MaterialButton) {
                view.performClick();
                opened.append(describe(Shadows.shadowOf(activity).getNextStartedActivity())).append('|');
            }
        }
        return opened.toString();
    }

    @Test
    public void screensThatSettingsOpensDoTheirJobs() {
        QuietHoursActivity quiet = Robolectric.buildActivity(QuietHoursActivity.class).setup().get();
        clickUp(quiet.binding.toolbar);
        assertTrue(quiet.isFinishing());
        SecondPhoneActivity second = Robolectric.buildActivity(SecondPhoneActivity.class).setup().get();
        clickUp(second.binding.toolbar);
        assertTrue(second.isFinishing());

        assertEquals("SupportActivity|DiagnosticsActivity|PrivacyActivity|",
                openedBy(Robolectric.buildActivity(HelpHubActivity.class).setup().get()));
        assertEquals("SettingsActivity section=telegram|", openedBy(Robolectric.buildActivity(QueueActivity.class).setup().get()));
    }
}
