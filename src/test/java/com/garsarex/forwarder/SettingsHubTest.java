/*
 * Robolectric tests of SettingsActivity and the screens it reaches: the outcome of every clickable
 * row, hub summaries after section pages change settings, undo, a saved theme and a chosen
 * language taking effect, and the app picker sheet. The helpers flatten a view tree (all), join
 * its visible texts (texts), and reduce whatever the last click produced to one short string
 * (opened): a dialog's first text, a started intent shortened to class and extras, "up" for a
 * finished screen, or the latest toast. choose opens a list dialog and clicks one item, and undo
 * runs the hub's row action 28. Reading a dialog dismisses it and reading an intent consumes it,
 * so each result reflects only the click before it.
 */
package com.garsarex.forwarder;

import static androidx.appcompat.app.AppCompatDelegate.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.content.res.Configuration;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import app.security.PinSecurity;
import app.ui2.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** The settings hub, its dialogs, undo, app picker and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {
    private static <T extends Activity> T open(Class<T> screen) {
        // Built with no intent extras and brought to resumed.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static List<View> all(View view) {
        // The list is in pre-order: the view itself first, then each child's subtree in child
        // order. The seen string in the hub test depends on this order.
        List<View> out = new ArrayList<>(List.of(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(all(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static String texts(View root) {
        String out = "";
        for (View view : all(root)) {
            // Only shown, non-empty TextViews count, buttons included, and each is followed by
            // "|". For example, rows labelled Chat and Maps give "Chat|Maps|".
            out += view instanceof TextView && view.isShown() && ((TextView) view).length() > 0 ? ((TextView) view).getText() + "|" : "";
        }
        return out;
    }

    /** What the last click led to. */
    private static String opened(Activity activity) {
        // Running posted work first makes sure a dialog or toast that the click posted exists
        // before it is inspected.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so isShowing keeps an old dialog from
        // being reported again.
        if (dialog != null && dialog.isShowing()) {
            String shown = texts(dialog.getWindow().getDecorView());
            dialog.dismiss();
            // The first visible text, which is the dialog's title when it has one.
            return shown.split("\\|")[0];
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // With no intent, the result is "up" if the screen finished and otherwise the latest toast
        // text (null if there was none). With an intent, the result is the class name or action
        // plus the extras, with package prefixes, "Activity", the Bundle braces, " null", the keys
        // section= and home_tool=, and "=true" removed. For example, SettingsActivity with
        // {section=telegram} becomes "Settings telegram", and open_settings=true becomes
        // "open_settings".
        return intent == null ? activity.isFinishing() ? "up" : ShadowToast.getTextOfLatestToast() : ((intent.getComponent() != null
                ? intent.getComponent().getClassName() : intent.getAction()) + " " + intent.getExtras())
                .replaceAll("[\\w.]*\\.|Activity|Bundle\\[\\{|}]| null|section=|home_tool=|=true", "");
    }

    /** Opens a list dialog and picks one of its items. */
    static void choose(Runnable open, int index) {
        open.run();
        // This assumes the latest dialog is an AlertDialog with a list, and a cast failure results
        // otherwise.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // getChildAt only reaches rows that are already laid out, so index must be a visible row.
        list.performItemClick(list.getChildAt(index), index, index);
        // Lets the item's handler and any follow-up dialog or toast run before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    private static String undo(SettingsActivity settings) {
        // Row action 28 is the hub's undo row, and its outcome is read through opened, usually as
        // a toast.
        new SettingsRowAction(settings, 28).invoke();
        return opened(settings);
    }

    @Test
    public void hubRowsSectionsAndScreensDoTheirJobs() {
        String seen = "";
        // Six screens: the hub, the hub opened on its security section, and four sub-screens.
        for (Activity screen : List.of(open(SettingsActivity.class), Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("section", "security")).setup().get(), open(QuietHoursActivity.class),
                open(SecondPhoneActivity.class), open(HelpHubActivity.class), open(QueueActivity.class))) {
            // For the hub only its scroll content is walked, and for the other screens the whole
            // window.
            for (View view : all(screen instanceof SettingsActivity ? ((SettingsActivity) screen).binding.scrollSettings : screen.getWindow().getDecorView())) {
                // Every shown view with a click listener is clicked in tree order. Started
                // activities are only recorded, not launched, so all clicks act on the same
                // screen. Adding, removing or reordering a clickable row therefore changes the
                // expected string.
                if (view.isShown() && view.hasOnClickListeners()) {
                    view.performClick();
                    seen += opened(screen) + "|";
                }
            }
        }
        assertEquals("Done|QuietHours|Settings bundling|Main pause|Queue|Main compose|Settings telegram|Settings commands|"
                + "Settings device|SecondPhone|History open_settings|History open_apps|PaymentReminders|"
                + "Settings security|Privacy|Main permissions|APP_NOTIFICATION_SETTINGS APP_PACKAGE=forwarder|Settings backup|"
                + "Settings location|Settings traffic|Nothing to undo in this session|Theme|Language|LicenseStatus|Update|"
                + "Diagnostics|HelpHub|Forwarder 2.23.0|PinLock pin_mode=1|Auto-lock delay|up|up|Diagnostics|Support|"
                + "Diagnostics|Privacy|Settings telegram|", seen);
    }

    @Test
    public void hubShowsWhatSectionsChanged() {
        // The hub stays open while the section pages change settings. Cycling it through pause,
        // stop, restart and resume then mimics returning to it, and its summaries must show the
        // new values.
        ActivityController<SettingsActivity> hub = Robolectric.buildActivity(SettingsActivity.class).setup();
        for (String section : List.of("security", "bundling")) {
            SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("section", section)).setup().get();
            // Index 3 is 15 minutes in the auto-lock list and 20 seconds in the bundle list. The
            // bundling summary comes before the security one in the hub, hence the order in the
            // pattern.
            choose((section.equals("security") ? page.binding.buttonAutoLockDelay : page.binding.buttonBundleWindow)::performClick, 3);
        }
        hub.pause().stop().restart().resume();
        assertTrue(texts(hub.get().binding.scrollSettings).matches(".*\\|20 seconds\\|.*\\|15 minutes\\|.*"));
    }

    @Test
    public void deletedLocalDataLeavesNothingToUndo() {
        SettingsActivity settings = open(SettingsActivity.class);
        // Makes a change so that there would be something to undo before local data is deleted.
        choose(settings.binding.buttonAutoLockDelay::performClick, 3);
        open(PrivacyActivity.class).binding.buttonDeleteLocalData.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the deletion that the confirm button posted before undo is tried.
        ShadowLooper.idleMainLooper();
        assertEquals("Nothing to undo in this session", undo(settings));
    }

    /** A fresh start with the dark theme saved. */
    public static class DarkThemeSaved extends licenseserver.StandInApplication {
        @Override
        public void onCreate() {
            // The theme is written before super.onCreate so that anything the application reads at
            // start already sees MODE_NIGHT_YES. Mode 0 is MODE_PRIVATE.
            getSharedPreferences("notify_appearance", 0).edit().putInt("theme", MODE_NIGHT_YES).commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = DarkThemeSaved.class)
    public void aSavedThemeAppliesAtStart() {
        PinLockActivity lock = Robolectric.buildActivity(PinLockActivity.class).setup().get();
        // The mask keeps only the night bits of uiMode and drops the UI type bits.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, lock.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void aChosenLanguageReachesTheHubAndTheLockScreen() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        String seen = "";
        for (int choice : new int[]{0, 2}) {
            // Row action 21 opens the language list, and positions 0 and 2 are picked in turn.
            choose(new SettingsRowAction(controller.get(), 21)::invoke, choice);
            // The hub is fetched from the controller again after each choice, so the check reads
            // whatever instance the controller holds after the language change.
            SettingsActivity hub = controller.get();
            PinLockActivity lock = Robolectric.buildActivity(PinLockActivity.class).setup().get();
            // Both the running hub and a lock screen built afterwards must show the chosen
            // language.
            seen += hub.getTitle() + " " + texts(hub.binding.scrollSettings).split("\\|")[0] + " " + lock.getTitle() + " " + lock.binding.textPinSubtitle.getText() + "|";
        }
        assertEquals("Настройки Пересылка Блокировка PIN-кодом Введите PIN-код|Ayarlar Yönlendirme PIN kilidi PIN kodunuzu girin|", seen);
    }

    @Test
    public void buttonsUndoAndAppPickerDoTheirJobs() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        SharedPreferences prefs = settings.prefs.preferences;
        TextView bundle = settings.binding.buttonBundleWindow;
        // Index 2 is 10 seconds, and the button label shows it at once.
        choose(bundle::performClick, 2);
        assertEquals("Bundle window: 10 seconds", "" + bundle.getText());
        choose(bundle::performClick, 0);
        // Picking Off (index 0) is not stored yet: the old 10000 ms stays until the confirmation
        // dialog's positive button is clicked, after which the label reads Off.
        assertEquals(10000L, prefs.getLong("notification_bundle_window_ms", -1));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Bundle window: Off (send each at once)", "" + bundle.getText());

        choose(settings.binding.buttonAutoLockDelay::performClick, 3);
        assertEquals("Auto-lock delay: 15 minutes", "" + settings.binding.buttonAutoLockDelay.getText());
        // Not yet reported when the undo runs.
        Thread other = new Thread(() -> prefs.edit().putInt("auto_lock_delay_min", 5).commit());
        other.start();
        other.join();
        assertEquals("Settings changed again. Undo unavailable.", undo(settings));

        // Row action 20 is the theme list, and choice 2 must store 2 and switch the default night
        // mode to MODE_NIGHT_YES.
        choose(new SettingsRowAction(settings, 20)::invoke, 2);
        assertEquals(2, settings.getSharedPreferences("notify_appearance", 0).getInt("theme", 0));
        assertEquals(MODE_NIGHT_YES, getDefaultNightMode());
        // Read again from the controller because the theme change may have replaced the instance
        // the test held.
        settings = controller.get();
        assertEquals("Settings restored", undo(settings));
        assertEquals(MODE_NIGHT_FOLLOW_SYSTEM, getDefaultNightMode());
        // A second undo in the same session finds nothing left.
        assertEquals("Nothing to undo in this session", undo(settings = controller.get()));

        settings.binding.buttonPinSettings.performClick();
        // With a PIN saved and PinLockActivity answering RESULT_OK, the biometric switch is
        // expected to turn on.
        PinSecurity.savePin(settings, "2580");
        shadowOf(settings).receiveResult(new Intent(settings, PinLockActivity.class), Activity.RESULT_OK, null);
        settings.binding.switchBiometric.performClick();
        assertTrue(prefs.getBoolean("biometric_unlock_enabled", false));
        for (int choice = 0; choice < 2; choice++) {
            // Once a PIN exists, the PIN button offers a list, and choices 0 and 1 start the lock
            // screen with pin_mode 2 and 3.
            choose(settings.binding.buttonPinSettings::performClick, choice);
            assertEquals("PinLock pin_mode=" + (choice + 2), opened(settings));
        }

        for (String app : List.of("Maps", "Chat")) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.nonLocalizedLabel = app;
            // Both apps answer the launcher query, added in the order Maps, then Chat.
            shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        }
        // Row action 2 opens the app picker bottom sheet.
        new SettingsRowAction(settings, 2).invoke();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup list = sheet.findViewById(R.id.recycler_apps);
        Runnable layOut = () -> {
            // RecyclerView creates item views only on measure and layout, so the list is given an
            // exact 1000 by 1000 size.
            list.measure(View.MeasureSpec.EXACTLY | 1000, View.MeasureSpec.EXACTLY | 1000);
            list.layout(0, 0, 1000, 1000);
        };
        layOut.run();
        // Chat is listed before Maps although Maps was added first, so the list must be in label
        // order, not insertion order.
        assertEquals("Chat|Maps|", texts(list));
        list.getChildAt(0).performClick();
        // Clicking the first row, Chat, must make it the only forwarded app.
        assertEquals(Set.of("Chat"), SettingsPicker.getForwardedApps(settings));
        ((TextView) sheet.findViewById(R.id.edit_app_search)).setText("MAP");
        // The filtered list shows only after another layout, and "MAP" matching Maps requires a
        // case-insensitive filter.
        layOut.run();
        assertEquals("Maps|", texts(list));
    }
}
