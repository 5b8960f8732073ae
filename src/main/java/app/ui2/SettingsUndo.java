/*
 * Keeps the state for a one-step undo of settings changes as static fields, so it survives moving
 * between screens. init registers one listener on both preference files. The listener compares a
 * fresh capture with the baseline; when they differ, it keeps the old baseline as the undo
 * snapshot and moves the baseline forward. Whatever performs the undo must set restoring while it
 * writes, or its own writes would become the next snapshot.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import settings.AppSettings;

/**
 * Static state of the one-step "undo last settings change". The tracked preference files, the
 * snapshots and the baseline all hold one entry per file at the same index. A listener on each
 * file moves the baseline into snapshot whenever a value changes, unless an undo is writing.
 */
public final class SettingsUndo {
    /** State of every tracked file before the last tracked change; null means nothing to undo. */
    public static List<Map<String, ?>> snapshot;
    /** State of every tracked file just after the last tracked change. */
    public static List<Map<String, ?>> changed;
    /** The tracked files: the app's preferences and notify_appearance. */
    public static List<SharedPreferences> preferences = new ArrayList<>();
    /** True while an undo writes its values back, so the tracker ignores those writes. */
    public static volatile boolean restoring;
    /** The latest known state of every tracked file. */
    public static ArrayList<Map<String, ?>> baseline = new ArrayList<>();
    /** Kept here because SharedPreferences holds its listeners only weakly. */
    public static SharedPreferences.OnSharedPreferenceChangeListener tracker;

    private SettingsUndo() {
    }

    /**
     * Starts tracking the settings files. Calling it again with the same files does nothing, so
     * the undo state survives moving between settings screens.
     */
    public static synchronized void init(Context context) {
        // The order sets the index of each file in every state list: 0 is the app's preferences
        // and 1 is notify_appearance.
        List<SharedPreferences> files = new ArrayList<>();
        files.add(new AppSettings(context).preferences);
        files.add(context.getSharedPreferences("notify_appearance", 0));
        // List.equals compares element by element, so the early return needs the same two
        // preference objects in the same order.
        if (tracker != null && files.equals(preferences)) {
            return;
        }
        // The listener is removed from the old files first, so their later edits no longer move
        // the baseline.
        if (tracker != null) {
            for (SharedPreferences old : preferences) {
                old.unregisterOnSharedPreferenceChangeListener(tracker);
            }
        }
        preferences = files;
        // A new set of files starts with nothing to undo.
        snapshot = null;
        changed = null;
        // The baseline is captured before the listener is registered, so the first tracked change
        // already has a state to compare with.
        baseline = capture();
        tracker = (sharedPreferences, key) -> {
            if (!restoring) {
                // Every file is captured, not only the one that changed, so all state lists keep
                // one entry per file at the same index.
                ArrayList<Map<String, ?>> now = capture();
                // An edit of several keys calls this once per key; only the first call sees a
                // difference, so the snapshot keeps the state from before the whole edit.
                if (!now.equals(baseline)) {
                    // For example, with a baseline of {a=1}, an edit writing a=2 and b=3 makes the
                    // first call store {a=1} as the snapshot and {a=2, b=3} as the new baseline.
                    snapshot = baseline;
                    changed = now;
                    baseline = now;
                }
            }
        };
        for (SharedPreferences file : files) {
            file.registerOnSharedPreferenceChangeListener(tracker);
        }
    }

    /** A copy of every tracked file's current values, in the order of preferences. */
    public static ArrayList<Map<String, ?>> capture() {
        ArrayList<Map<String, ?>> state = new ArrayList<>();
        for (SharedPreferences file : preferences) {
            // Each map is copied, so a stored state stays fixed when the file changes later and
            // can be compared with equals.
            state.add(new HashMap<>(file.getAll()));
        }
        return state;
    }
}
