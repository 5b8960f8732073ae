/*
 * Gives typed, non-null handles to the widgets of the settings screen layout, so callers never
 * look views up themselves. A caller either inflates R.layout.activity_settings through one of the
 * two inflate methods, which both end in bind, or passes an already inflated root straight to
 * bind. bind resolves each widget by its resource id beneath the root and treats the root itself
 * as rootSettings. It calls the private constructor only after that, so an instance exists only
 * when every lookup has succeeded. A missing view stops binding at once with a
 * NullPointerException naming that id.
 */
package com.garsarex.forwarder.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garsarex.forwarder.R;

public final class ActivitySettingsBinding implements ViewBinding {
    /**
     * The inflated root, returned by getRoot; bind gives the same object to rootSettings as well.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Each public field is final and set once in the constructor from a lookup in bind that was
     * already checked for null, so none of them is null on an instance returned by bind.
     */
    @NonNull
    public final MaterialButton buttonAutoLockDelay;

    @NonNull
    public final MaterialButton buttonBackupExport;

    @NonNull
    public final MaterialButton buttonBackupImport;

    @NonNull
    public final MaterialButton buttonBundleWindow;

    @NonNull
    public final MaterialButton buttonDiscoverChat;

    @NonNull
    public final MaterialButton buttonGrantLocation;

    @NonNull
    public final MaterialButton buttonLanguage;

    @NonNull
    public final MaterialButton buttonLicenseStatus;

    @NonNull
    public final MaterialButton buttonOpenQuietHours;

    @NonNull
    public final MaterialButton buttonPinSettings;

    @NonNull
    public final MaterialButton buttonPrivacy;

    @NonNull
    public final MaterialButton buttonResetTraffic;

    @NonNull
    public final MaterialButton buttonSecondPhoneMode;

    @NonNull
    public final MaterialButton buttonTestCommands;

    @NonNull
    public final MaterialButton buttonTestConnection;

    @NonNull
    public final MaterialCardView cardQuietHours;

    @NonNull
    public final TextInputEditText editBotToken;

    @NonNull
    public final TextInputEditText editChatId;

    @NonNull
    public final TextInputEditText editDeviceEmoji;

    @NonNull
    public final TextInputEditText editDeviceName;

    @NonNull
    public final TextInputLayout layoutBotToken;

    @NonNull
    public final TextInputLayout layoutChatId;

    @NonNull
    public final TextInputLayout layoutDeviceName;

    /**
     * Not found by id: bind casts the root view itself into this field, so it and getRoot always
     * refer to the same ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout rootSettings;

    @NonNull
    public final NestedScrollView scrollSettings;

    @NonNull
    public final MaterialSwitch switchBiometric;

    @NonNull
    public final MaterialSwitch switchCommandPolling;

    @NonNull
    public final MaterialSwitch switchLocationOnLowBattery;

    @NonNull
    public final MaterialSwitch switchWifiOnly;

    @NonNull
    public final TextView textBrandFooter;

    @NonNull
    public final TextView textCommandStatus;

    @NonNull
    public final TextView textDeviceIdentity;

    @NonNull
    public final TextView textLocationPermissionStatus;

    @NonNull
    public final TextView textTrafficStats;

    /**
     * Found by R.id.toolbar; ActivitySupportBinding looks up the same id name, but each binding
     * searches only below the root it was given, so each gets the toolbar of its own layout.
     */
    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * Private, so bind is the only path to an instance; it stores the references exactly as
     * received and checks nothing itself. Many arguments share a type, so swapping two of them in
     * the call from bind would still compile and would assign widgets to the wrong fields.
     */
    private ActivitySettingsBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialButton buttonAutoLockDelay, @NonNull MaterialButton buttonBackupExport,
            @NonNull MaterialButton buttonBackupImport, @NonNull MaterialButton buttonBundleWindow,
            @NonNull MaterialButton buttonDiscoverChat, @NonNull MaterialButton buttonGrantLocation,
            @NonNull MaterialButton buttonLanguage, @NonNull MaterialButton buttonLicenseStatus,
            @NonNull MaterialButton buttonOpenQuietHours, @NonNull MaterialButton buttonPinSettings,
            @NonNull MaterialButton buttonPrivacy, @NonNull MaterialButton buttonResetTraffic,
            @NonNull MaterialButton buttonSecondPhoneMode, @NonNull MaterialButton buttonTestCommands,
            @NonNull MaterialButton buttonTestConnection, @NonNull MaterialCardView cardQuietHours,
            @NonNull TextInputEditText editBotToken, @NonNull TextInputEditText editChatId,
            @NonNull TextInputEditText editDeviceEmoji, @NonNull TextInputEditText editDeviceName,
            @NonNull TextInputLayout layoutBotToken, @NonNull TextInputLayout layoutChatId,
            @NonNull TextInputLayout layoutDeviceName, @NonNull ConstraintLayout rootSettings,
            @NonNull NestedScrollView scrollSettings, @NonNull MaterialSwitch switchBiometric,
            @NonNull MaterialSwitch switchCommandPolling, @NonNull MaterialSwitch switchLocationOnLowBattery,
            @NonNull MaterialSwitch switchWifiOnly, @NonNull TextView textBrandFooter,
            @NonNull TextView textCommandStatus, @NonNull TextView textDeviceIdentity,
            @NonNull TextView textLocationPermissionStatus, @NonNull TextView textTrafficStats,
            @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.buttonAutoLockDelay = buttonAutoLockDelay;
        this.buttonBackupExport = buttonBackupExport;
        this.buttonBackupImport = buttonBackupImport;
        this.buttonBundleWindow = buttonBundleWindow;
        this.buttonDiscoverChat = buttonDiscoverChat;
        this.buttonGrantLocation = buttonGrantLocation;
        this.buttonLanguage = buttonLanguage;
        this.buttonLicenseStatus = buttonLicenseStatus;
        this.buttonOpenQuietHours = buttonOpenQuietHours;
        this.buttonPinSettings = buttonPinSettings;
        this.buttonPrivacy = buttonPrivacy;
        this.buttonResetTraffic = buttonResetTraffic;
        this.buttonSecondPhoneMode = buttonSecondPhoneMode;
        this.buttonTestCommands = buttonTestCommands;
        this.buttonTestConnection = buttonTestConnection;
        this.cardQuietHours = cardQuietHours;
        this.editBotToken = editBotToken;
        this.editChatId = editChatId;
        this.editDeviceEmoji = editDeviceEmoji;
        this.editDeviceName = editDeviceName;
        this.layoutBotToken = layoutBotToken;
        this.layoutChatId = layoutChatId;
        this.layoutDeviceName = layoutDeviceName;
        this.rootSettings = rootSettings;
        this.scrollSettings = scrollSettings;
        this.switchBiometric = switchBiometric;
        this.switchCommandPolling = switchCommandPolling;
        this.switchLocationOnLowBattery = switchLocationOnLowBattery;
        this.switchWifiOnly = switchWifiOnly;
        this.textBrandFooter = textBrandFooter;
        this.textCommandStatus = textCommandStatus;
        this.textDeviceIdentity = textDeviceIdentity;
        this.textLocationPermissionStatus = textLocationPermissionStatus;
        this.textTrafficStats = textTrafficStats;
        this.toolbar = toolbar;
    }

    /**
     * Satisfies ViewBinding with the concrete ConstraintLayout type, so callers can pass it to
     * setContentView or call layout methods on it without a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment; with a null parent LayoutInflater does not
     * resolve the root's declared layout parameters against any container until the caller places
     * the root somewhere.
     */
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false is always passed to LayoutInflater so it returns the inflated root rather than the
        // parent; parent is still passed so the root's layout parameters are built for that
        // parent's type.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        // Attaching by hand after inflation keeps the return value the root in both cases;
        // attachToParent true requires a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on the root whether or not it was attached, so the lookups do not depend on
        // the parent.
        return bind(root);
    }

    /**
     * Also usable on a root inflated elsewhere, as long as its children carry the ids below.
     * rootView must be a ConstraintLayout, because it is cast both for rootSettings and for the
     * constructor. A root of another type throws ClassCastException instead of the missing-view
     * error.
     */
    @NonNull
    public static ActivitySettingsBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one is reported below.
        int id;
        // The labelled block lets any failed lookup jump past the constructor call. id is assigned
        // before each lookup, so after a break it still holds the id that failed, and the code
        // after the block reads it.
        missingId: {
            // Lookups run in a fixed order and stop at the first null. For example, with
            // edit_chat_id absent, the fifteen button lookups, cardQuietHours and editBotToken
            // succeed and id is left at R.id.edit_chat_id. No later id is checked, even if others
            // are also missing.
            id = R.id.button_auto_lock_delay;
            // findChildViewById searches among the children of rootView, and its generic result
            // takes the variable's type. A view with the right id but a different class therefore
            // fails here with ClassCastException, not with a null.
            MaterialButton buttonAutoLockDelay = ViewBindings.findChildViewById(rootView, id);
            if (buttonAutoLockDelay == null) {
                break missingId;
            }

            id = R.id.button_backup_export;
            MaterialButton buttonBackupExport = ViewBindings.findChildViewById(rootView, id);
            if (buttonBackupExport == null) {
                break missingId;
            }

            id = R.id.button_backup_import;
            MaterialButton buttonBackupImport = ViewBindings.findChildViewById(rootView, id);
            if (buttonBackupImport == null) {
                break missingId;
            }

            id = R.id.button_bundle_window;
            MaterialButton buttonBundleWindow = ViewBindings.findChildViewById(rootView, id);
            if (buttonBundleWindow == null) {
                break missingId;
            }

            id = R.id.button_discover_chat;
            MaterialButton buttonDiscoverChat = ViewBindings.findChildViewById(rootView, id);
            if (buttonDiscoverChat == null) {
                break missingId;
            }

            id = R.id.button_grant_location;
            MaterialButton buttonGrantLocation = ViewBindings.findChildViewById(rootView, id);
            if (buttonGrantLocation == null) {
                break missingId;
            }

            id = R.id.button_language;
            MaterialButton buttonLanguage = ViewBindings.findChildViewById(rootView, id);
            if (buttonLanguage == null) {
                break missingId;
            }

            id = R.id.button_license_status;
            MaterialButton buttonLicenseStatus = ViewBindings.findChildViewById(rootView, id);
            if (buttonLicenseStatus == null) {
                break missingId;
            }

            id = R.id.button_open_quiet_hours;
            MaterialButton buttonOpenQuietHours = ViewBindings.findChildViewById(rootView, id);
            if (buttonOpenQuietHours == null) {
                break missingId;
            }

            id = R.id.button_pin_settings;
            MaterialButton buttonPinSettings = ViewBindings.findChildViewById(rootView, id);
            if (buttonPinSettings == null) {
                break missingId;
            }

            id = R.id.button_privacy;
            MaterialButton buttonPrivacy = ViewBindings.findChildViewById(rootView, id);
            if (buttonPrivacy == null) {
                break missingId;
            }

            id = R.id.button_reset_traffic;
            MaterialButton buttonResetTraffic = ViewBindings.findChildViewById(rootView, id);
            if (buttonResetTraffic == null) {
                break missingId;
            }

            id = R.id.button_second_phone_mode;
            MaterialButton buttonSecondPhoneMode = ViewBindings.findChildViewById(rootView, id);
            if (buttonSecondPhoneMode == null) {
                break missingId;
            }

            id = R.id.button_test_commands;
            MaterialButton buttonTestCommands = ViewBindings.findChildViewById(rootView, id);
            if (buttonTestCommands == null) {
                break missingId;
            }

            id = R.id.button_test_connection;
            MaterialButton buttonTestConnection = ViewBindings.findChildViewById(rootView, id);
            if (buttonTestConnection == null) {
                break missingId;
            }

            id = R.id.card_quiet_hours;
            MaterialCardView cardQuietHours = ViewBindings.findChildViewById(rootView, id);
            if (cardQuietHours == null) {
                break missingId;
            }

            id = R.id.edit_bot_token;
            TextInputEditText editBotToken = ViewBindings.findChildViewById(rootView, id);
            if (editBotToken == null) {
                break missingId;
            }

            id = R.id.edit_chat_id;
            TextInputEditText editChatId = ViewBindings.findChildViewById(rootView, id);
            if (editChatId == null) {
                break missingId;
            }

            id = R.id.edit_device_emoji;
            TextInputEditText editDeviceEmoji = ViewBindings.findChildViewById(rootView, id);
            if (editDeviceEmoji == null) {
                break missingId;
            }

            id = R.id.edit_device_name;
            TextInputEditText editDeviceName = ViewBindings.findChildViewById(rootView, id);
            if (editDeviceName == null) {
                break missingId;
            }

            id = R.id.layout_bot_token;
            TextInputLayout layoutBotToken = ViewBindings.findChildViewById(rootView, id);
            if (layoutBotToken == null) {
                break missingId;
            }

            id = R.id.layout_chat_id;
            TextInputLayout layoutChatId = ViewBindings.findChildViewById(rootView, id);
            if (layoutChatId == null) {
                break missingId;
            }

            id = R.id.layout_device_name;
            TextInputLayout layoutDeviceName = ViewBindings.findChildViewById(rootView, id);
            if (layoutDeviceName == null) {
                break missingId;
            }

            // The root is taken as rootSettings without a lookup, because findChildViewById looks
            // only among the root's children. This cast sits between lookups, so a root that is
            // not a ConstraintLayout fails here before scroll_settings and the later ids are
            // checked.
            ConstraintLayout rootSettings = (ConstraintLayout) rootView;

            id = R.id.scroll_settings;
            NestedScrollView scrollSettings = ViewBindings.findChildViewById(rootView, id);
            if (scrollSettings == null) {
                break missingId;
            }

            id = R.id.switch_biometric;
            MaterialSwitch switchBiometric = ViewBindings.findChildViewById(rootView, id);
            if (switchBiometric == null) {
                break missingId;
            }

            id = R.id.switch_command_polling;
            MaterialSwitch switchCommandPolling = ViewBindings.findChildViewById(rootView, id);
            if (switchCommandPolling == null) {
                break missingId;
            }

            id = R.id.switch_location_on_low_battery;
            MaterialSwitch switchLocationOnLowBattery = ViewBindings.findChildViewById(rootView, id);
            if (switchLocationOnLowBattery == null) {
                break missingId;
            }

            id = R.id.switch_wifi_only;
            MaterialSwitch switchWifiOnly = ViewBindings.findChildViewById(rootView, id);
            if (switchWifiOnly == null) {
                break missingId;
            }

            id = R.id.text_brand_footer;
            TextView textBrandFooter = ViewBindings.findChildViewById(rootView, id);
            if (textBrandFooter == null) {
                break missingId;
            }

            id = R.id.text_command_status;
            TextView textCommandStatus = ViewBindings.findChildViewById(rootView, id);
            if (textCommandStatus == null) {
                break missingId;
            }

            id = R.id.text_device_identity;
            TextView textDeviceIdentity = ViewBindings.findChildViewById(rootView, id);
            if (textDeviceIdentity == null) {
                break missingId;
            }

            id = R.id.text_location_permission_status;
            TextView textLocationPermissionStatus = ViewBindings.findChildViewById(rootView, id);
            if (textLocationPermissionStatus == null) {
                break missingId;
            }

            id = R.id.text_traffic_stats;
            TextView textTrafficStats = ViewBindings.findChildViewById(rootView, id);
            if (textTrafficStats == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only when every lookup above returned a view; the root is cast again for the
            // rootView field, giving the same object as rootSettings.
            return new ActivitySettingsBinding((ConstraintLayout) rootView, buttonAutoLockDelay,
                    buttonBackupExport, buttonBackupImport, buttonBundleWindow, buttonDiscoverChat,
                    buttonGrantLocation, buttonLanguage, buttonLicenseStatus, buttonOpenQuietHours,
                    buttonPinSettings, buttonPrivacy, buttonResetTraffic, buttonSecondPhoneMode,
                    buttonTestCommands, buttonTestConnection, cardQuietHours, editBotToken,
                    editChatId, editDeviceEmoji, editDeviceName, layoutBotToken, layoutChatId,
                    layoutDeviceName, rootSettings, scrollSettings, switchBiometric,
                    switchCommandPolling, switchLocationOnLowBattery, switchWifiOnly, textBrandFooter,
                    textCommandStatus, textDeviceIdentity, textLocationPermissionStatus,
                    textTrafficStats, toolbar);
        }
        // getResourceName returns the full "package:id/name" form, for example
        // "com.garsarex.forwarder:id/toolbar".
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing keeps bind's @NonNull result honest instead of returning null. If id has no
        // resource name, getResourceName itself throws Resources.NotFoundException before this
        // message is built.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
