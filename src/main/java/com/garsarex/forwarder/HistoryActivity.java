/*
 * Builds the history screen in one pass: a morning-time button read from the app preferences, then
 * a list that first shows a loading line. A single background thread runs HistoryEntriesLoader's
 * suspend body directly and passes either its result or the thrown error back to the main thread.
 * There, showEntries draws one text block per entry and adds a send time when the second map has
 * one. Launch extras can open the morning-time picker or the app picker right away, and the loader
 * thread is stopped when the activity is destroyed.
 */
package com.garsarex.forwarder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.HistoryEntry;
import app.ui2.HistoryEntriesLoader;
import app.ui2.MultiClickListener;
import app.ui2.PinGuardedActivity;
import app.ui2.SettingsPicker;
import app.ui2.SettingsPickerCallback;
import app.ui2.UiFactory;

import com.google.android.material.button.MaterialButton;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;
import kotlin.Unit;

import settings.AppSettings;

/** Notification history, with pending send times, and the morning time; the list loads off the main thread. */
public final class HistoryActivity extends PinGuardedActivity {

    /**
     * A single worker owned by this activity; onDestroy shuts it down so that a load still running
     * is interrupted.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = setScreenColumn(getText(R.string.title_history));
        int padding = UiFactory.dp(this, 16);

        SharedPreferences preferences = new AppSettings(this).preferences;
        TextView morningLabel = new TextView(this);
        morningLabel.setText(R.string.history_morning_time);
        morningLabel.setPadding(0, padding, 0, 0);
        layout.addView(morningLabel);
        MaterialButton morningButton = new MaterialButton(this);
        // Shows the stored time zero-padded, so hour 9 and minute 5 read as 09:05, and 09:00 when
        // nothing is stored; Locale.ROOT keeps the digits ASCII.
        morningButton.setText(String.format(Locale.ROOT, "%02d:%02d", preferences.getInt("morning_hour", 9), preferences.getInt("morning_minute", 0)));
        morningButton.setOnClickListener(new MultiClickListener(this, preferences, morningButton, 2));
        layout.addView(morningButton);

        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, padding, 0, 0);
        layout.addView(list);
        addText(list, getText(R.string.history_loading));
        loader.execute(() -> {
            Object result;
            try {
                // The suspend body is called with no continuation, and whatever it returns or
                // throws is passed on unchanged; showEntries treats anything other than a Pair as
                // a failure.
                result = new HistoryEntriesLoader(this, null).invokeSuspend(Unit.INSTANCE);
            } catch (Throwable e) {
                result = e;
            }
            Object loaded = result;
            runOnUiThread(() -> showEntries(loaded));
        });
        // Settings' "History settings" row opens the morning-time picker, "History by app" the
        // app picker.
        if (savedInstanceState == null && getIntent().getBooleanExtra("open_settings", false)) {
            // Only on a fresh start, so that a rotation does not reopen the picker.
            morningButton.performClick();
        }
        if (savedInstanceState == null && getIntent().getBooleanExtra("open_apps", false)) {
            SettingsPicker.show(this, new SettingsPickerCallback());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loader.shutdownNow();
    }

    @SuppressWarnings("unchecked")
    private void showEntries(Object result) {
        // The load can finish after the user has left, so drawing into a finishing or destroyed
        // activity is skipped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        list.removeAllViews();
        if (!(result instanceof Pair)) {
            addText(list, getText(R.string.history_load_failed));
            return;
        }
        // The Pair holds the entries first and, second, a map from entry id to pending send time.
        List<HistoryEntry> entries = (List<HistoryEntry>) ((Pair<?, ?>) result).getFirst();
        Map<Long, Long> due = (Map<Long, Long>) ((Pair<?, ?>) result).getSecond();
        if (entries.isEmpty()) {
            addText(list, getText(R.string.history_empty));
            return;
        }
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        for (HistoryEntry entry : entries) {
            StringBuilder line = new StringBuilder()
                    .append(format.format(new Date(entry.time))).append(" · ").append(entry.app).append('\n')
                    .append(entry.title == null ? "" : entry.title);
            if (entry.text != null && !entry.text.isEmpty()) {
                line.append('\n').append(entry.text);
            }
            Long dueAt = due.get(entry.id);
            if (dueAt != null) {
                // A send time of 0 is shown as due now; any other value is formatted with the same
                // date-time format as the entry, giving one more line under that entry.
                line.append('\n').append(dueAt == 0 ? getString(R.string.history_due_now)
                        : getString(R.string.history_due, format.format(new Date(dueAt))));
            }
            addText(list, line);
        }
    }
}
