/*
 * One click listener that serves four unrelated handlers, picked by kind, with target, extra and
 * view holding differently typed objects for each. Kind 0 checks and submits an activation link,
 * kind 1 toggles a row in an app picker, kind 2 opens the morning time picker, and any other kind
 * is one digit key of the PIN pad. Each handler casts the three fields to the types it expects, so
 * the constructor arguments must match the kind, or the click throws a ClassCastException. The PIN
 * handler adds one digit per click to enteredPin. When the PIN is full it runs a small state
 * machine driven by the activity's pin mode and attempts counter.
 */
package app.ui2;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.device.InstalledApp;
import app.security.PinSecurity;
import app.security.PinSession;
import settings.AppSettings;
import app.work.ActivityTask;

import com.google.android.material.button.MaterialButton;
import com.garsarex.forwarder.ActivationLinkActivity;
import com.garsarex.forwarder.HistoryActivity;
import com.garsarex.forwarder.PinLockActivity;
import com.garsarex.forwarder.PrivacyActivity;
import com.garsarex.forwarder.R;
import com.garsarex.forwarder.databinding.ActivityPinLockBinding;
import com.garsarex.forwarder.databinding.ItemAppPickerBinding;

import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MultiClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object extra;
    public final Object view;

    /**
     * Always builds a PIN keypad listener (kind 3, which falls to the default branch) for a single
     * key that enters the digit string str.
     */
    public MultiClickListener(MaterialButton materialButton, PinLockActivity activity, String str) {
        this.kind = 3;
        this.view = materialButton;
        this.target = activity;
        this.extra = str;
    }

    /**
     * Generic constructor for kinds 0 to 2. Its argument order (target, extra, view) differs from
     * the field order used by the keypad constructor.
     */
    public MultiClickListener(Object target, Object extra, Object view, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // Used as a boolean: 1 means the scheme, host and path passed the check.
        int linkValid = 0;
        switch (this.kind) {
            case 0:
                ActivationLinkActivity activationLinkActivity = (ActivationLinkActivity) this.target;
                // Set to true when activation starts, so extra taps cannot start a second
                // activation thread.
                if (activationLinkActivity.activating) {
                    return;
                }
                EditText editText = activationLinkActivity.input;
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("input");
                    throw null;
                }
                String link = StringsKt.trim(editText.getText().toString()).toString();
                Uri uri = Uri.parse(link);
                // https links are matched by authority (host and port) against the configured
                // server URL. For example, an https link with the same host on a different port is
                // rejected.
                Uri serverUri = Uri.parse(app.device.LicenseClient.serverUrl);
                // Accepts notify://activate or https://<server>/activate-link; the code is in the fragment
                if (Intrinsics.areEqual(uri.getScheme(), "notify") && Intrinsics.areEqual(uri.getHost(), "activate")) {
                    String path = uri.getPath();
                    if (path == null || path.length() == 0) {
                        linkValid = 1;
                    }
                } else if (Intrinsics.areEqual(uri.getScheme(), "https") && Intrinsics.areEqual(uri.getAuthority(), serverUri.getAuthority()) && Intrinsics.areEqual(uri.getPath(), "/activate-link")) {
                    linkValid = 1;
                }
                String fragment = uri.getFragment();
                if (fragment == null) {
                    fragment = "";
                }
                TextView textView = (TextView) this.extra;
                // The fragment must be exactly 64 lowercase hex characters. Uppercase hex, 63
                // characters or a missing fragment get the same "invalid" message as a wrong
                // scheme or host.
                if (linkValid == 0 || !Pattern.compile("[a-f0-9]{64}").matcher(fragment).matches()) {
                    textView.setText(activationLinkActivity.localized("Неверная ссылка", "Invalid link", "Geçersiz bağlantı"));
                    return;
                }
                AppSettings prefs = activationLinkActivity.prefs;
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // The trimmed link is saved before the consent check. If saving fails, the click
                // ends with no message and activation does not start.
                if (prefs.saveString("link_input", link)) {
                    // A second AppSettings is built to read the consent keys through its
                    // preferences field.
                    AppSettings linkPrefs = new AppSettings(activationLinkActivity);
                    SharedPreferences sharedPreferences = (SharedPreferences) linkPrefs.preferences;
                    // Activation needs the privacy notice, the consent and the terms of version 1.2
                    String string = sharedPreferences.getString("privacy_notice_read_version", "");
                    // A null value is treated as empty, so it fails the version comparison below.
                    if (string == null) {
                        string = "";
                    }
                    // All three keys must be exactly "1.2". A stored "1.1" or a missing key sends
                    // the user to the privacy screen.
                    if (string.equals("1.2")) {
                        String string2 = sharedPreferences.getString("privacy_consent_version", "");
                        if (string2 == null) {
                            string2 = "";
                        }
                        if (string2.equals("1.2")) {
                            String string3 = sharedPreferences.getString("terms_accepted_version", "");
                            if (string3 == null) {
                                string3 = "";
                            }
                            if (string3.equals("1.2")) {
                                // The guard flag is set and the button and input are disabled
                                // before the thread starts. ActivityTask (kind 1) gets only the
                                // 64-character code, not the whole link.
                                activationLinkActivity.activating = true;
                                MaterialButton materialButton = (MaterialButton) this.view;
                                materialButton.setEnabled(false);
                                EditText editText2 = activationLinkActivity.input;
                                if (editText2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("input");
                                    throw null;
                                }
                                editText2.setEnabled(false);
                                new Thread(new ActivityTask(activationLinkActivity, fragment, materialButton, textView, 1), "notify-link-activation").start();
                                return;
                            }
                        }
                    }
                    // Activation does not resume after the privacy screen, so the user must tap
                    // again once the versions are stored.
                    Intent intent = new Intent(activationLinkActivity, (Class<?>) PrivacyActivity.class).putExtra("required", true);
                    Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
                    activationLinkActivity.startActivity(intent);
                    return;
                }
                return;
            case 1:
                ItemAppPickerBinding itemAppPickerBinding = ((HistoryDatabase) this.target).binding;
                // The listener flips the checkbox itself and then reports the new state, with the
                // row's package name, to the AppCheckListener held in extra.
                boolean checked = !itemAppPickerBinding.checkApp.isChecked();
                itemAppPickerBinding.checkApp.setChecked(checked);
                String packageName = ((InstalledApp) this.view).packageName;
                ((AppCheckListener) this.extra).onAppChecked(packageName, Boolean.valueOf(checked));
                return;
            case 2:
                HistoryActivity historyActivity = (HistoryActivity) this.target;
                SharedPreferences historyPrefs = (SharedPreferences) this.extra;
                MaterialButton morningButton = (MaterialButton) this.view;
                // The dialog opens at the stored morning_hour and morning_minute, 9:00 if unset,
                // in 24-hour format when the device uses it. MorningTimeListener gets the prefs
                // and button to handle the time chosen.
                new TimePickerDialog(historyActivity, new MorningTimeListener(historyPrefs, morningButton, historyActivity), historyPrefs.getInt("morning_hour", 9), historyPrefs.getInt("morning_minute", 0), DateFormat.is24HourFormat(historyActivity)).show();
                return;
            default:
                MaterialButton keyButton = (MaterialButton) this.view;
                PinLockActivity pinLockActivity = (PinLockActivity) this.target;
                String digit = (String) this.extra;
                int defaultPinMode = PinLockActivity.DEFAULT_PIN_MODE;
                // Haptic feedback fires on every press, even during a lockout.
                keyButton.performHapticFeedback(3);
                pinLockActivity.getClass();
                // During a lockout the digit is dropped and only the lockout display is refreshed.
                if (PinSecurity.isLockedOut(pinLockActivity)) {
                    pinLockActivity.updateLockoutState();
                    return;
                }
                int pinMode = pinLockActivity.getPinMode();
                // A PIN stored with kdf_version below 2 has 4 digits, any other 6
                int pinLength = 6;
                // Modes 0 and 3, and step 0 of mode 2, check the existing PIN, so they use its
                // stored length. Mode 1 and the later steps of mode 2 enter a new PIN, which is
                // always 6 digits. For example, enabled true with kdf_version 1 gives 4, while
                // kdf_version 2 or enabled false gives 6.
                if (pinMode != 0 && pinLockActivity.getPinMode() != 3) {
                    if (pinLockActivity.getPinMode() == 2 && pinLockActivity.attempts == 0) {
                        SharedPreferences securePrefs = pinLockActivity.getApplicationContext().getSharedPreferences("pin_lock_secure", 0);
                        pinLength = securePrefs.getBoolean("enabled", false) && securePrefs.getInt("kdf_version", 1) < 2 ? 4 : 6;
                    }
                } else {
                    SharedPreferences securePrefs = pinLockActivity.getApplicationContext().getSharedPreferences("pin_lock_secure", 0);
                    pinLength = securePrefs.getBoolean("enabled", false) && securePrefs.getInt("kdf_version", 1) < 2 ? 4 : 6;
                }
                // A press on a full entry is ignored. The entry is checked only at the moment its
                // length reaches pinLength exactly.
                if (pinLockActivity.enteredPin.length() < pinLength) {
                    // Any error shown for the last entry is hidden as soon as a new digit is
                    // typed.
                    pinLockActivity.hideError();
                    pinLockActivity.enteredPin.append(digit);
                    pinLockActivity.updateDots(true);
                    if (pinLockActivity.enteredPin.length() == pinLength) {
                        String pin = pinLockActivity.enteredPin.toString();
                        Intrinsics.checkNotNullExpressionValue(pin, "toString(...)");
                        switch (pinLockActivity.getPinMode()) {
                            case 0:
                                // The lockout is checked again, because it may have begun since
                                // the first digit was typed.
                                if (PinSecurity.isLockedOut(pinLockActivity)) {
                                    pinLockActivity.clearPin();
                                    pinLockActivity.updateLockoutState();
                                    return;
                                }
                                if (PinSecurity.verifyPin(pinLockActivity, pin)) {
                                    // Unlocking marks the session unlocked and resets
                                    // lockTimestamp before the result is returned.
                                    PinSession.unlocked = true;
                                    PinSession.lockTimestamp = 0L;
                                    pinLockActivity.finishWithResult();
                                    return;
                                }
                                pinLockActivity.clearPin();
                                // updateLockoutState's result chooses between a refresh scheduled
                                // in 1000 ms, when it returns true, and a plain wrong-PIN message.
                                if (pinLockActivity.updateLockoutState()) {
                                    pinLockActivity.handler.postDelayed(pinLockActivity.refreshTask, 1000L);
                                    return;
                                } else {
                                    pinLockActivity.showError(pinLockActivity.getString(R.string.pin_wrong));
                                    return;
                                }
                            case 1:
                                // Setting a PIN takes two entries: attempts 0 keeps the first
                                // entry in pendingPin, and attempts 1 compares the second with it.
                                switch (pinLockActivity.attempts) {
                                    case 0:
                                        pinLockActivity.pendingPin = pin;
                                        pinLockActivity.attempts = 1;
                                        pinLockActivity.clearPin();
                                        ActivityPinLockBinding activityPinLockBinding = pinLockActivity.binding;
                                        if (activityPinLockBinding != null) {
                                            activityPinLockBinding.textPinSubtitle.setText(pinLockActivity.getString(R.string.pin_confirm));
                                            return;
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                            throw null;
                                        }
                                    case 1:
                                        if (pin.equals(pinLockActivity.pendingPin)) {
                                            // The PIN is saved only when both entries match, for
                                            // example 123456 twice.
                                            PinSecurity.savePin(pinLockActivity, pin);
                                            PinSession.unlocked = true;
                                            PinSession.lockTimestamp = 0L;
                                            pinLockActivity.finishWithResult();
                                            return;
                                        }
                                        pinLockActivity.showError(pinLockActivity.getString(R.string.pin_mismatch));
                                        // A mismatch starts again from the first entry, with
                                        // pendingPin cleared and the dots redrawn empty.
                                        pinLockActivity.attempts = 0;
                                        pinLockActivity.pendingPin = null;
                                        pinLockActivity.enteredPin.setLength(0); pinLockActivity.updateDots(false);
                                        ActivityPinLockBinding activityPinLockBinding2 = pinLockActivity.binding;
                                        if (activityPinLockBinding2 != null) {
                                            activityPinLockBinding2.textPinSubtitle.setText(pinLockActivity.getString(R.string.pin_set_subtitle));
                                            return;
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                            throw null;
                                        }
                                }
                                break;
                            case 2:
                                // Changing a PIN takes three steps. With attempts 0 the current
                                // PIN is checked, with 1 the new PIN is stored in pendingPin, and
                                // with 2 it is confirmed. For example, 1234 (a 4-digit legacy
                                // PIN), then 654321, then 654321 saves 654321.
                                switch (pinLockActivity.attempts) {
                                    case 0:
                                        // Unlike mode 0, the lockout display is refreshed at once
                                        // through refreshTask rather than after a delay.
                                        if (PinSecurity.isLockedOut(pinLockActivity)) {
                                            pinLockActivity.clearPin();
                                            pinLockActivity.refreshTask.run();
                                            return;
                                        }
                                        if (!PinSecurity.verifyPin(pinLockActivity, pin)) {
                                            pinLockActivity.clearPin();
                                            if (PinSecurity.isLockedOut(pinLockActivity)) {
                                                pinLockActivity.refreshTask.run();
                                                return;
                                            } else {
                                                pinLockActivity.showError(pinLockActivity.getString(R.string.pin_wrong));
                                                return;
                                            }
                                        }
                                        // Only a correct current PIN moves on to entering the new
                                        // one.
                                        pinLockActivity.attempts = 1;
                                        pinLockActivity.clearPin();
                                        ActivityPinLockBinding activityPinLockBinding3 = pinLockActivity.binding;
                                        if (activityPinLockBinding3 != null) {
                                            activityPinLockBinding3.textPinSubtitle.setText(pinLockActivity.getString(R.string.pin_enter_new));
                                            return;
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                            throw null;
                                        }
                                    case 1:
                                        pinLockActivity.pendingPin = pin;
                                        pinLockActivity.attempts = 2;
                                        pinLockActivity.clearPin();
                                        ActivityPinLockBinding activityPinLockBinding4 = pinLockActivity.binding;
                                        if (activityPinLockBinding4 != null) {
                                            activityPinLockBinding4.textPinSubtitle.setText(pinLockActivity.getString(R.string.pin_confirm));
                                            return;
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                            throw null;
                                        }
                                    case 2:
                                        if (pin.equals(pinLockActivity.pendingPin)) {
                                            PinSecurity.savePin(pinLockActivity, pin);
                                            PinSession.unlocked = true;
                                            PinSession.lockTimestamp = 0L;
                                            pinLockActivity.finishWithResult();
                                            return;
                                        }
                                        pinLockActivity.showError(pinLockActivity.getString(R.string.pin_mismatch));
                                        // A mismatch returns to step 1, so the current PIN is not
                                        // asked for again. Only the new PIN has to be entered
                                        // twice.
                                        pinLockActivity.attempts = 1;
                                        pinLockActivity.pendingPin = null;
                                        pinLockActivity.enteredPin.setLength(0); pinLockActivity.updateDots(false);
                                        ActivityPinLockBinding activityPinLockBinding5 = pinLockActivity.binding;
                                        if (activityPinLockBinding5 != null) {
                                            activityPinLockBinding5.textPinSubtitle.setText(pinLockActivity.getString(R.string.pin_enter_new));
                                            return;
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                            throw null;
                                        }
                                }
                                break;
                            case 3:
                                // Removing the PIN needs the current PIN, with the same lockout
                                // handling as changing it.
                                if (PinSecurity.isLockedOut(pinLockActivity)) {
                                    pinLockActivity.clearPin();
                                    pinLockActivity.refreshTask.run();
                                    return;
                                }
                                if (PinSecurity.verifyPin(pinLockActivity, pin)) {
                                    // Removes the stored PIN and turns biometric unlock off
                                    pinLockActivity.getApplicationContext().getSharedPreferences("pin_lock_secure", 0).edit().remove("pin_hash").remove("pin_salt").remove("kdf_version").putBoolean("enabled", false).apply();
                                    // The PIN state is cleared after the stored keys are removed.
                                    PinSecurity.clearPinState(pinLockActivity);
                                    // Unlike the other successful paths, the session is left
                                    // locked, with unlocked set to false, once no PIN exists.
                                    PinSession.unlocked = false;
                                    PinSession.lockTimestamp = 0L;
                                    AppSettings pinPrefs = pinLockActivity.prefs;
                                    if (pinPrefs == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                                        throw null;
                                    }
                                    pinPrefs.preferences.edit().putBoolean("biometric_unlock_enabled", false).apply();
                                    pinLockActivity.finishWithResult();
                                    return;
                                }
                                pinLockActivity.clearPin();
                                if (PinSecurity.isLockedOut(pinLockActivity)) {
                                    pinLockActivity.refreshTask.run();
                                    return;
                                } else {
                                    pinLockActivity.showError(pinLockActivity.getString(R.string.pin_wrong));
                                    return;
                                }
                        }
                    }
                }
                // Reached when the digit was dropped, when the entry is not yet full, or when
                // attempts has a value with no case in its mode. In that last case the full entry
                // stays as it is.
                return;
        }
    }
}
