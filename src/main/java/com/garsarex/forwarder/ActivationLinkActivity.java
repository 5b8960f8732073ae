/*
 * Builds the activate-with-link screen in onCreate and fills the link field first from the link
 * the activity was opened with, then from the link saved by the last attempt. Activate goes to
 * MultiClickListener with kind 0, along with the status text and the button. ActivationPreviewTask
 * later reads and resets the public activating flag and the input field when it re-enables the
 * screen.
 */
package com.garsarex.forwarder;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.common.Localizer;
import app.ui2.MultiClickListener;
import app.ui2.PinGuardedActivity;

import com.google.android.material.button.MaterialButton;

import settings.AppSettings;

/** Activation with the seller's link (MultiClickListener kind 0): the given link, else the saved one. */
public final class ActivationLinkActivity extends PinGuardedActivity {

    /** True while an activation runs, so a second tap is ignored. */
    public boolean activating;
    public EditText input;
    public AppSettings prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs must be set before savedLink runs, because savedLink reads from it.
        prefs = new AppSettings(this);
        LinearLayout layout = setScreenColumn(localized("Активация по ссылке", "Activate with a link", "Bağlantıyla etkinleştirme"));
        addText(layout, localized("Вставьте ссылку активации, которую прислал продавец.", "Paste the activation link the seller sent you.", "Satıcının gönderdiği etkinleştirme bağlantısını yapıştırın."));

        input = new EditText(this);
        input.setHint(localized("Ссылка активации", "Activation link", "Etkinleştirme bağlantısı"));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // getDataString is null when the activity was opened without a link, and only then is the
        // saved one used.
        String link = getIntent().getDataString();
        if (link == null) {
            link = savedLink();
        }
        input.setText(link);
        layout.addView(input);

        MaterialButton activate = addButton(layout, localized("Активировать", "Activate", "Etkinleştir"), null);
        // The empty text added here is the status line that the activation reports into.
        activate.setOnClickListener(new MultiClickListener(this, addText(layout, ""), activate, 0));
        addButton(layout, localized("Нет ссылки? Запросить активацию", "No link? Request activation", "Bağlantı yok mu? Etkinleştirme isteyin"),
                v -> startActivity(new Intent(this, ActivationRequestActivity.class)));
    }

    public String localized(String ru, String en, String tr) {
        return Localizer.pick(this, ru, en, tr);
    }

    /** The link saved by the last attempt ("link_input" in the secure store), or "". */
    private String savedLink() {
        try {
            return prefs.getSecureString("link_input");
        } catch (RuntimeException e) {
            // The secure store could not be opened; the field starts empty.
            return "";
        }
    }
}
