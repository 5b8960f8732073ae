/*
 * Serves two views from one inflated layout: the hub, which hides the layout's children and
 * inserts grouped rows above them, and a section page, which hides everything outside one
 * heading's span. The layout's buttons get their handlers in onCreate before the view is chosen.
 * Two hub rows are kept in fields so the summary methods can write their values into them.
 * onResume and the PIN launcher's result both run refreshSecurity. An undo notice survives
 * recreation through the saved "restored_from_undo" flag.
 */
package com.garsarex.forwarder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.common.LanguageChooser;
import app.ui2.PinGuardedActivity;
import app.ui2.SettingsDialogClickListener;
import app.ui2.SettingsRow;
import app.ui2.SettingsRowAction;
import app.ui2.SettingsUndo;
import app.ui2.UiFactory;

import com.garsarex.forwarder.databinding.ActivitySettingsBinding;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Arrays;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import settings.AppSettings;

/**
 * The settings screen. Without a "section" extra it shows the hub: groups of rows built with
 * UiFactory, each running a SettingsRowAction. With one (SECTIONS) it shows that section of the
 * layout. The layout is inflated either way, so its buttons keep their handlers for the rows
 * that click them.
 */
public final class SettingsActivity extends PinGuardedActivity {
    public static final int classMarker = 0;

    /**
     * Created in onCreate. Every stored setting this screen shows is read through its preferences,
     * except the PIN's enabled flag, which lives in the separate "pin_lock_secure" file.
     */
    public AppSettings prefs;
    public ActivitySettingsBinding binding;
    /** (minutes, label) pairs for "auto_lock_delay_min"; -1 is never. */
    public final Lazy autoLockOptions = LazyKt.lazy(new SettingsRowAction(this, 0));
    /** (milliseconds, label) pairs for "notification_bundle_window_ms"; 0 is off. */
    public final Lazy bundleWindowOptions = LazyKt.lazy(new SettingsRowAction(this, 1));
    /** Runs the PIN screen to set, change or remove the PIN; afterwards the security rows redraw. */
    public final ActivityResultLauncher<Intent> pinLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> refreshSecurity());
    /** Set just before an undo recreates the screen, so the new one says the settings came back. */
    public boolean restoredFromUndo;

    /** The "section" extras, and the headings of those sections in the layout, in the same order. */
    private static final List<String> SECTIONS = Arrays.asList("telegram", "commands", "device", "bundling", "security", "backup", "location", "traffic", "other");
    /**
     * Indexed by a section's position in SECTIONS, so the two lists must grow together.
     * showSection also uses these strings to tell headings apart from other text.
     */
    private static final int[] SECTION_HEADINGS = {R.string.settings_section_telegram, R.string.settings_section_commands,
            R.string.settings_section_device, R.string.settings_section_bundling, R.string.settings_section_security,
            R.string.settings_section_backup, R.string.settings_section_location, R.string.settings_section_traffic,
            R.string.settings_section_other};

    /**
     * Set only by buildHub. On a section page they stay null, and the summary updates skip them
     * there.
     */
    private SettingsRow securityRow;
    private SettingsRow bundlingRow;

    /**
     * Opens a new instance of this screen with a "section" extra. A name that is not in SECTIONS
     * leaves the whole layout visible under the default title.
     */
    public static void openSection(SettingsActivity activity, String section) {
        activity.startActivity(new Intent(activity, SettingsActivity.class).putExtra("section", section));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs has to exist before the click handlers and summaries read it, and before onResume
        // calls refreshSecurity.
        prefs = new AppSettings(this);
        SettingsUndo.init(this);
        binding = ActivitySettingsBinding.inflate(getLayoutInflater());
        setToolbarScreen(binding.getRoot(), binding.toolbar);

        binding.buttonLicenseStatus.setOnClickListener(v -> startActivity(new Intent(this, LicenseStatusActivity.class)));
        binding.buttonPrivacy.setOnClickListener(v -> startActivity(new Intent(this, PrivacyActivity.class)));
        binding.buttonLanguage.setOnClickListener(v -> LanguageChooser.show(this));
        binding.buttonSecondPhoneMode.setOnClickListener(v -> startActivity(new Intent(this, SecondPhoneActivity.class)));
        binding.buttonOpenQuietHours.setOnClickListener(v -> startActivity(new Intent(this, QuietHoursActivity.class)));
        // The int stored under "auto_lock_delay_min" widens to long for showChoice, and an unset
        // value reads as 0. Dialog kind 0 tells SettingsDialogClickListener which list the choice
        // belongs to.
        binding.buttonAutoLockDelay.setOnClickListener(v -> showChoice(R.string.settings_auto_lock_delay, (List<?>) autoLockOptions.getValue(),
                prefs.preferences.getInt("auto_lock_delay_min", 0), 0));
        // An unset window reads as -1, which matches no option (its summary label is blank), so
        // the dialog then opens with no item checked.
        binding.buttonBundleWindow.setOnClickListener(v -> showChoice(R.string.settings_bundle_window, (List<?>) bundleWindowOptions.getValue(),
                prefs.preferences.getLong("notification_bundle_window_ms", -1L), 1));
        binding.buttonPinSettings.setOnClickListener(v -> showPinOptions());

        // The scroll view's single child is the column whose children both views hide, show or
        // extend.
        LinearLayout content = (LinearLayout) binding.scrollSettings.getChildAt(0);
        String section = getIntent().getStringExtra("section");
        // No extra means the hub. Any other value, including an unknown name, goes to showSection.
        if (section == null) {
            buildHub(content);
        } else {
            showSection(content, section);
        }

        // Only a recreation that carried the flag through onSaveInstanceState shows the notice; a
        // fresh launch has no saved state.
        if (savedInstanceState != null && savedInstanceState.getBoolean("restored_from_undo", false)) {
            Toast.makeText(this, R.string.settings_restored, Toast.LENGTH_SHORT).show();
        }
    }

    /** A section may have changed what the hub's rows show. */
    @Override
    protected void onResume() {
        super.onResume();
        // Both run in either view. On a section page the row fields are null, so only the layout's
        // own controls change.
        refreshSecurity();
        updateBundleSummary();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written on every save, so the recreated instance can read it in onCreate.
        outState.putBoolean("restored_from_undo", restoredFromUndo);
    }

    /** Shows the stored auto-lock delay on its button and on the hub's security row. */
    public void updateAutoLockSummary() {
        // labelFor gives "" when the stored minutes match no option. The button then shows the
        // summary format with an empty value, and the security row shows nothing.
        String label = labelFor((List<?>) autoLockOptions.getValue(), prefs.preferences.getInt("auto_lock_delay_min", 0));
        binding.buttonAutoLockDelay.setText(getString(R.string.settings_summary_format, getString(R.string.settings_auto_lock_delay), label));
        if (securityRow != null) {
            securityRow.value.setText(label);
        }
    }

    /** Shows the stored bundle window on its button and on the hub's bundling row (blank if never set). */
    public void updateBundleSummary() {
        String label = labelFor((List<?>) bundleWindowOptions.getValue(), prefs.preferences.getLong("notification_bundle_window_ms", -1L));
        binding.buttonBundleWindow.setText(label.isEmpty() ? getString(R.string.settings_bundle_window)
                : getString(R.string.settings_summary_format, getString(R.string.settings_bundle_window), label));
        if (bundlingRow != null) {
            bundlingRow.value.setText(label);
        }
    }

    private void refreshSecurity() {
        // A missing flag counts as no PIN, which disables the biometric switch below.
        boolean pinEnabled = getSharedPreferences("pin_lock_secure", 0).getBoolean("enabled", false);
        // The listener is set after the stored value is shown, so showing it writes nothing.
        binding.switchBiometric.setOnCheckedChangeListener(null);
        binding.switchBiometric.setChecked(prefs.preferences.getBoolean("biometric_unlock_enabled", false));
        binding.switchBiometric.setOnCheckedChangeListener((button, checked) ->
                prefs.preferences.edit().putBoolean("biometric_unlock_enabled", checked).apply());
        // Biometric unlock only replaces a PIN, so it needs one.
        binding.switchBiometric.setEnabled(pinEnabled);
        // The auto-lock summary is redrawn here as well, because the hub's security row shows it.
        updateAutoLockSummary();
    }

    private void showPinOptions() {
        // Without a PIN the only sensible choice is to set one, so the PIN screen opens directly.
        // When it returns, pinLauncher's callback refreshes the security controls.
        if (!getSharedPreferences("pin_lock_secure", 0).getBoolean("enabled", false)) {
            pinLauncher.launch(new Intent(this, PinLockActivity.class).putExtra("pin_mode", 1));
            return;
        }
        // Change comes first and remove second. setItems hands the chosen item's index to the
        // kind-2 SettingsDialogClickListener, so this order matters to it.
        String[] items = {getString(R.string.settings_pin_change), getString(R.string.settings_pin_remove)};
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.title_pin_lock)
                .setItems(items, new SettingsDialogClickListener(this, 2))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Each option is a Pair of a Number value and a label. The labels become the dialog's items,
     * and the item whose value equals current is checked. Example: current 15 against values 5, 15
     * and 30 checks item 1. If two values are equal, the later one is checked. If none matches, -1
     * leaves the list unchecked.
     */
    private void showChoice(int titleRes, List<?> options, long current, int dialogKind) {
        String[] labels = new String[options.size()];
        int checked = -1;
        for (int i = 0; i < labels.length; i++) {
            Pair<?, ?> option = (Pair<?, ?>) options.get(i);
            labels[i] = String.valueOf(option.getSecond());
            if (((Number) option.getFirst()).longValue() == current) {
                checked = i;
            }
        }
        new MaterialAlertDialogBuilder(this)
                .setTitle(titleRes)
                .setSingleChoiceItems(labels, checked, new SettingsDialogClickListener(this, dialogKind))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Returns the label of the first option whose value equals value, or "" when none does.
     * updateBundleSummary relies on that "" to fall back to the bare title.
     */
    private static String labelFor(List<?> options, long value) {
        for (Object item : options) {
            Pair<?, ?> option = (Pair<?, ?>) item;
            if (((Number) option.getFirst()).longValue() == value) {
                return String.valueOf(option.getSecond());
            }
        }
        return "";
    }

    /** Hides the layout's sections (they open as pages of their own) and puts the rows above. */
    private void buildHub(LinearLayout content) {
        // Every child but the brand footer is hidden, the layout's own buttons included; hidden
        // views keep the click handlers set in onCreate.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            child.setVisibility(child == binding.textBrandFooter ? View.VISIBLE : View.GONE);
        }
        UiFactory factory = UiFactory.INSTANCE;
        // These two rows are built before the array so their value fields stay reachable for
        // updateBundleSummary and updateAutoLockSummary.
        bundlingRow = row(android.R.drawable.ic_menu_sort_by_size, R.string.settings_row_bundling, 4);
        securityRow = row(android.R.drawable.ic_lock_idle_lock, R.string.settings_section_security, 7);
        // Titles alternate with groups. Each number given to row is the id of the
        // SettingsRowAction that the row runs.
        View[] hub = {
                factory.createTitle(this, R.string.main_switch_forwarding),
                UiFactory.createGroup(this,
                        row(android.R.drawable.ic_menu_agenda, R.string.settings_row_apps, 2).row,
                        row(android.R.drawable.ic_menu_today, R.string.title_quiet_hours, 3).row,
                        bundlingRow.row,
                        row(android.R.drawable.ic_media_pause, R.string.settings_row_pause, 27).row,
                        row(android.R.drawable.ic_menu_upload, R.string.title_queue, 6).row,
                        row(android.R.drawable.ic_menu_send, R.string.settings_row_compose, 5).row),
                factory.createTitle(this, R.string.settings_group_telegram),
                UiFactory.createGroup(this,
                        row(android.R.drawable.sym_action_chat, R.string.settings_section_telegram, 23).row,
                        row(android.R.drawable.ic_menu_edit, R.string.settings_section_commands, 11).row,
                        row(android.R.drawable.ic_menu_info_details, R.string.settings_section_device, 22).row,
                        row(android.R.drawable.ic_menu_call, R.string.title_second_phone, 9).row),
                factory.createTitle(this, R.string.settings_group_history),
                UiFactory.createGroup(this,
                        row(android.R.drawable.ic_menu_recent_history, R.string.settings_row_history_settings, 25).row,
                        row(android.R.drawable.ic_menu_search, R.string.settings_row_history_apps, 26).row,
                        row(android.R.drawable.ic_popup_reminder, R.string.title_payment_reminders, () -> {
                            // This row starts its screen directly instead of going through an
                            // action id. The Kotlin Function0 must return a value, hence
                            // Unit.INSTANCE.
                            startActivity(new Intent(this, PaymentRemindersActivity.class));
                            return Unit.INSTANCE;
                        }).row),
                factory.createTitle(this, R.string.settings_group_security),
                UiFactory.createGroup(this,
                        securityRow.row,
                        row(android.R.drawable.ic_menu_view, R.string.title_privacy, 18).row,
                        row(android.R.drawable.ic_menu_manage, R.string.settings_row_permissions, 24).row,
                        row(android.R.drawable.ic_dialog_info, R.string.settings_row_system_notifications, 13).row),
                factory.createTitle(this, R.string.settings_group_data),
                UiFactory.createGroup(this,
                        row(android.R.drawable.ic_menu_save, R.string.settings_section_backup, 8).row,
                        row(android.R.drawable.ic_menu_mylocation, R.string.settings_section_location, 10).row,
                        row(android.R.drawable.ic_menu_sort_alphabetically, R.string.settings_section_traffic, 12).row,
                        row(android.R.drawable.ic_menu_revert, R.string.settings_row_undo, 28).row),
                factory.createTitle(this, R.string.settings_group_appearance),
                UiFactory.createGroup(this,
                        row(android.R.drawable.ic_menu_gallery, R.string.theme_title, 20).row,
                        row(android.R.drawable.ic_menu_mapmode, R.string.settings_language, 21).row),
                factory.createTitle(this, R.string.settings_group_app),
                UiFactory.createGroup(this,
                        row(android.R.drawable.ic_secure, R.string.title_license_status, 17).row,
                        row(android.R.drawable.stat_sys_download, R.string.title_update, 16).row,
                        row(android.R.drawable.ic_menu_preferences, R.string.title_diagnostics, 15).row,
                        row(android.R.drawable.ic_menu_help, R.string.title_help, 14).row,
                        row(android.R.drawable.ic_menu_info_details, R.string.settings_row_about, 19).row),
        };
        // Inserting at index i keeps the hub in array order above all the hidden layout children,
        // so the footer stays at the bottom.
        for (int i = 0; i < hub.length; i++) {
            content.addView(hub[i], i);
        }
    }

    /**
     * Wraps the id in a SettingsRowAction bound to this screen; every numbered row gets its click
     * target this way.
     */
    private SettingsRow row(int iconRes, int titleRes, int actionId) {
        return row(iconRes, titleRes, new SettingsRowAction(this, actionId));
    }

    private SettingsRow row(int iconRes, int titleRes, Function0<?> onClick) {
        return UiFactory.createRow(this, iconRes, titleRes, onClick);
    }

    /** Shows only the layout's part from the section's heading up to the next heading. */
    private void showSection(LinearLayout content, String section) {
        // An unknown section returns before anything is hidden, so the full layout and the default
        // title remain.
        int index = SECTIONS.indexOf(section);
        if (index < 0) {
            return;
        }
        String heading = getString(SECTION_HEADINGS[index]);
        boolean inSection = false;
        // A heading is a TextView with no id whose text equals one of the section headings. Each
        // heading switches inSection on if it is the wanted one and off otherwise, and every child
        // then takes the current state. Example: for "bundling", children before its heading are
        // hidden, the heading and the rows after it show, and the next heading hides the rest.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && child.getId() == View.NO_ID) {
                String text = ((TextView) child).getText().toString();
                for (int headingRes : SECTION_HEADINGS) {
                    // The match compares displayed strings, so it works in any language as long as
                    // the layout's headings use these same resources.
                    if (getString(headingRes).equals(text)) {
                        inSection = text.equals(heading);
                    }
                }
            }
            child.setVisibility(inSection ? View.VISIBLE : View.GONE);
        }
        // The screen's title becomes the section's heading.
        setTitle(heading);
    }
}
