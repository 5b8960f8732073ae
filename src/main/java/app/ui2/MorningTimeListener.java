/*
 * Time picker callback that writes the chosen hour and minute as two ints to the given preferences
 * and updates the button text to match.
 */
package app.ui2;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.widget.TimePicker;

import com.garsarex.forwarder.HistoryActivity;
import com.google.android.material.button.MaterialButton;

import java.util.Locale;

/** Stores the history screen's morning time from the time picker and shows it on the button. */
public final class MorningTimeListener implements TimePickerDialog.OnTimeSetListener {
    public final SharedPreferences preferences;
    public final MaterialButton button;
    public final HistoryActivity activity;

    public MorningTimeListener(SharedPreferences preferences, MaterialButton button, HistoryActivity activity) {
        this.preferences = preferences;
        this.button = button;
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The hour is 0 to 23 as the picker reports it. apply writes to disk later, but the values
        // are visible in memory at once.
        this.preferences.edit().putInt("morning_hour", hourOfDay).putInt("morning_minute", minute).apply();
        // Zero-padded 24-hour form: 7 and 5 show as "07:05".
        this.button.setText(String.format(Locale.ROOT, "%02d:%02d", hourOfDay, minute));
    }
}
