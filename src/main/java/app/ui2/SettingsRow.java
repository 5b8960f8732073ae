/*
 * Pairs a settings row with its value label, so the screen can reach both through one object.
 */
package app.ui2;

import android.widget.LinearLayout;
import android.widget.TextView;

/** A settings row and its end-aligned value label, which the screen fills with a summary. */
public final class SettingsRow {
    public final LinearLayout row;
    public final TextView value;

    public SettingsRow(LinearLayout row, TextView value) {
        this.row = row;
        this.value = value;
    }
}
