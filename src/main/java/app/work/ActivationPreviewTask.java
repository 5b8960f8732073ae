/*
 * Runs on the UI thread once the preview of an activation link has been fetched. A null preview
 * ends the activating state and shows a message to retry. Otherwise it shows a dialog with the
 * customer, contact, order and seller, and adds a numeric code field when e-mail verification is
 * required. Activate passes the token, the optional code field, the button and the status text to
 * LinkConfirmListener, and Cancel ends the activating state.
 */
package app.work;

import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ui2.LinkConfirmListener;

import com.garsarex.forwarder.ActivationLinkActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import device.ActivationPreview;

/** After the preview fetch, on the UI thread: an error, or the details to confirm before the link is used. */
public final class ActivationPreviewTask implements Runnable {
    public final ActivationLinkActivity activity;
    public final ActivationPreview preview;
    public final MaterialButton button;
    public final TextView status;
    public final String token;

    public ActivationPreviewTask(ActivationLinkActivity activity, ActivationPreview preview, MaterialButton button, TextView status, String token) {
        this.activity = activity;
        this.preview = preview;
        this.button = button;
        this.status = status;
        this.token = token;
    }

    @Override
    public void run() {
        ActivationLinkActivity activity = this.activity;
        // The fetch may finish after the user has left the screen, and a dialog must not be shown
        // on an activity that is finishing or destroyed.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ActivationPreview preview = this.preview;
        if (preview == null) {
            enableAgain();
            status.setText(activity.localized("Не удалось получить данные ссылки. Проверьте ссылку, принятие документов и подключение, затем повторите.", "Could not load the link details. Check the link, the accepted documents and the connection, then try again.", "Bağlantı bilgileri alınamadı. Bağlantıyı, kabul edilen belgeleri ve internet bağlantısını kontrol edip tekrar deneyin."));
            return;
        }
        StringBuilder message = new StringBuilder();
        message.append(activity.localized("Клиент", "Customer", "Müşteri")).append(": ").append(preview.customer).append('\n');
        message.append(activity.localized("Контакт", "Contact", "İletişim")).append(": ").append(preview.contactMasked).append('\n');
        message.append(activity.localized("Заказ", "Order", "Sipariş")).append(": ").append(preview.orderRef).append('\n');
        message.append(activity.localized("Продавец", "Seller", "Satıcı")).append(": ").append(preview.operatorName);
        // The seller's contact is added in parentheses only when it is not empty, for example
        // "Seller: name (contact)".
        if (!preview.operatorContact.isEmpty()) {
            message.append(" (").append(preview.operatorContact).append(')');
        }
        message.append("\n\n").append(activity.localized("Активировать лицензию на этом телефоне, только если данные ваши.", "Activate the license on this phone only if these details are yours.", "Lisansı bu telefonda yalnızca bilgiler size aitse etkinleştirin."));
        // This stays null unless a code is required, and LinkConfirmListener gets it either way.
        EditText codeInput = null;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                .setTitle(activity.localized("Подтвердите активацию", "Confirm activation", "Etkinleştirmeyi onaylayın"))
                .setCancelable(false);
        if (preview.emailVerificationRequired) {
            message.append("\n\n").append(activity.localized("Введите код из письма, отправленного на контакт выше.", "Enter the code from the e-mail sent to the contact above.", "Yukarıdaki adrese gönderilen e-postadaki kodu girin."));
            codeInput = new EditText(activity);
            codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeInput.setSingleLine(true);
            codeInput.setHint(activity.localized("Код из письма", "E-mail code", "E-posta kodu"));
            FrameLayout container = new FrameLayout(activity);
            // The 24 dp side padding is converted to pixels; at a density of 2.75 that is 66 px.
            int padding = Math.round(24 * activity.getResources().getDisplayMetrics().density);
            container.setPadding(padding, 0, padding, 0);
            container.addView(codeInput);
            builder.setView(container);
        }
        // The message is set only after the optional code instruction has been appended, so that
        // line is part of it.
        builder.setMessage(message.toString());
        builder.setPositiveButton(activity.localized("Активировать", "Activate", "Etkinleştir"), new LinkConfirmListener(activity, token, codeInput, button, status));
        builder.setNegativeButton(activity.localized("Отмена", "Cancel", "İptal"), (dialog, which) -> enableAgain());
        builder.show();
    }

    // Leaves the activating state so the user can edit the link and try again.
    private void enableAgain() {
        // Clearing the flag lets the next tap on Activate start a new attempt.
        activity.activating = false;
        button.setEnabled(true);
        // The link field is re-enabled only when the activity has created it.
        if (activity.input != null) {
            activity.input.setEnabled(true);
        }
    }
}
