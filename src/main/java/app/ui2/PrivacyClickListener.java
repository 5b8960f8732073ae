/*
 * Handles every button on the privacy screen through one listener class, choosing the action by
 * the kind it was built with. Accept and Decline end the screen with a result for its caller.
 * Revoke and delete each ask for confirmation in a dialog and then change the stored preferences.
 * Deleting data also resets the static undo state in SettingsUndo, so an undo cannot write back
 * values that were deleted.
 */
package app.ui2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.common.LanguageChooser;
import app.common.Localizer;
import app.device.LicenseClient;

import com.garsarex.forwarder.PrivacyActivity;
import com.garsarex.forwarder.SupportActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import settings.AppSettings;

/**
 * Clicks on the privacy screen: 0 accept, 1 decline, 2 revoke consent, 3 support, 4 the policy on
 * the web, 5 delete local data, 6 the toolbar's up arrow, 7 language.
 */
public final class PrivacyClickListener implements View.OnClickListener {
    /** The version of the notice, consent and terms that Accept records. */
    public static final String POLICY_VERSION = "1.2";
    /**
     * All three keys are written together on Accept and removed together on revoke, so they are
     * always either all present or all absent.
     */
    public static final String[] CONSENT_KEYS = {"privacy_notice_read_version", "privacy_consent_version", "terms_accepted_version"};
    public static final String HISTORY_DATABASE = "history.db";

    public final PrivacyActivity activity;
    public final int kind;

    public PrivacyClickListener(PrivacyActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        final PrivacyActivity activity = this.activity;
        switch (this.kind) {
            // Accept stores the same policy version under every consent key.
            case 0: {
                SharedPreferences.Editor editor = new AppSettings(activity).preferences.edit();
                for (String key : CONSENT_KEYS) {
                    editor.putString(key, POLICY_VERSION);
                }
                // commit writes synchronously, so the values are stored before the caller sees
                // RESULT_OK.
                editor.commit();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                return;
            }
            // Decline stores nothing, so any earlier consent keys stay as they were.
            case 1:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            case 2:
                // Revoking asks for confirmation first; Cancel passes a null listener and only
                // closes the dialog.
                new MaterialAlertDialogBuilder(activity)
                        .setTitle(Localizer.pick(activity, "Отозвать согласие?", "Revoke consent?", "Onay geri alınsın mı?"))
                        .setMessage(Localizer.pick(activity,
                                "Без согласия активация и проверка лицензии недоступны, пока вы снова не примете условия.",
                                "Without consent, activation and license checks are unavailable until you accept again.",
                                "Onay olmadan, yeniden kabul edene kadar etkinleştirme ve lisans kontrolü kullanılamaz."))
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            SharedPreferences.Editor editor = new AppSettings(activity).preferences.edit();
                            for (String key : CONSENT_KEYS) {
                                editor.remove(key);
                            }
                            editor.commit();
                            // With the keys gone there is nothing left to revoke, so the button is
                            // hidden at once.
                            activity.binding.buttonRevokeConsent.setVisibility(View.GONE);
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            case 3:
                activity.startActivity(new Intent(activity, SupportActivity.class));
                return;
            case 4:
                try {
                    // The page address is LicenseClient.serverUrl followed by "/privacy".
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LicenseClient.serverUrl + "/privacy")));
                } catch (ActivityNotFoundException e) {
                    // When no app on the phone can handle ACTION_VIEW for the address, the user
                    // gets a short toast instead of a crash.
                    Toast.makeText(activity, Localizer.pick(activity, "Нет приложения для открытия ссылки", "No app to open the link", "Bağlantıyı açacak uygulama yok"), Toast.LENGTH_SHORT).show();
                }
                return;
            case 5:
                new MaterialAlertDialogBuilder(activity)
                        .setTitle(Localizer.pick(activity, "Удалить локальные данные?", "Delete local data?", "Yerel veriler silinsin mi?"))
                        .setMessage(Localizer.pick(activity,
                                "Настройки и история на этом телефоне будут удалены. Это нельзя отменить.",
                                "Settings and history on this phone will be deleted. This cannot be undone.",
                                "Bu telefondaki ayarlar ve geçmiş silinecek. Bu işlem geri alınamaz."))
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // clear removes every key of the app's preferences, the consent keys
                            // included.
                            new AppSettings(activity).preferences.edit().clear().commit();
                            // The history database is deleted outright; it is not one of the
                            // preference files that SettingsUndo tracks.
                            activity.deleteDatabase(HISTORY_DATABASE);
                            // Deleted for good: undo has nothing to bring back.
                            SettingsUndo.snapshot = null;
                            // The baseline is captured again from the now-empty files, so the next
                            // change is compared with them and not with the deleted values.
                            SettingsUndo.baseline = SettingsUndo.capture();
                            // The consent keys went with the settings.
                            activity.binding.buttonRevokeConsent.setVisibility(View.GONE);
                            Toast.makeText(activity, Localizer.pick(activity, "Локальные данные удалены", "Local data deleted", "Yerel veriler silindi"), Toast.LENGTH_SHORT).show();
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            case 6:
                // Without a setResult call the caller gets the default RESULT_CANCELED, the same
                // as with Decline.
                activity.finish();
                return;
            case 7:
                LanguageChooser.show(activity);
                return;
        }
    }
}
