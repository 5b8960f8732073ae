/*
 * Builds and runs the forwarded-apps picker. show loads the launchable apps into the static items
 * list and hands them to AppAdapter, which filters them by the search text. Each row reads its
 * checked state from the saved "forwarded_apps" set, and a click goes through MultiClickListener
 * to the SettingsPickerCallback, which writes the set back. Because rows read the saved set on
 * every bind, that set is the only record of the choices.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.InstalledApp;

import com.garsarex.forwarder.databinding.BottomSheetAppPickerBinding;
import com.garsarex.forwarder.databinding.ItemAppPickerBinding;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import settings.AppSettings;

/**
 * The forwarded-apps picker: a bottom sheet listing the installed launchable apps, with a
 * search field. A row click flips its check box and tells the callback, which saves the set.
 */
public final class SettingsPicker {
    /** The installed apps of the last opened picker, sorted by label. */
    public static List<InstalledApp> items = new ArrayList<>();

    private SettingsPicker() {
    }

    public static void show(Activity activity, SettingsPickerCallback callback) {
        // The application context outlives the activity, so the callback keeps no reference to the
        // activity after the sheet closes.
        callback.context = activity.getApplicationContext();
        // The static list is replaced on every show, so it always holds the apps of the last
        // opened picker.
        items = loadInstalledApps(activity);
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        BottomSheetAppPickerBinding binding = BottomSheetAppPickerBinding.inflate(LayoutInflater.from(activity));
        AppAdapter adapter = new AppAdapter(items, callback);
        binding.recyclerApps.setLayoutManager(new LinearLayoutManager(activity));
        binding.recyclerApps.setAdapter(adapter);
        binding.editAppSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable is treated as empty text, which shows every app.
                adapter.filter(s == null ? "" : s.toString());
            }
        });
        // Done only closes the sheet, because each click has already saved its choice.
        binding.buttonAppPickerDone.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(binding.getRoot());
        dialog.show();
    }

    /** The packages the user chose to forward; empty if none is saved. */
    public static Set<String> getForwardedApps(Context context) {
        // A null default tells "never saved" apart from a saved set, and that case maps to an
        // empty set that cannot be changed, so callers must copy the result before editing it.
        Set<String> saved = new AppSettings(context).preferences.getStringSet("forwarded_apps", null);
        return saved != null ? saved : Collections.emptySet();
    }

    /** One entry per package with a launcher activity, this app excluded, sorted by label. */
    public static List<InstalledApp> loadInstalledApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Launcher activities are listed, not packages, so one app can appear several times here.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(launcher, 0);
        Set<String> seen = new HashSet<>();
        List<InstalledApp> apps = new ArrayList<>();
        for (ResolveInfo info : activities) {
            String packageName = info.activityInfo.packageName;
            // seen.add returns false for a package already taken, so an app with two launcher
            // activities is listed once, with the label and icon of the first one returned.
            if (packageName.equals(context.getPackageName()) || !seen.add(packageName)) {
                continue;
            }
            CharSequence label = info.loadLabel(packageManager);
            // When loadLabel gives null, the package name is shown as the label.
            apps.add(new InstalledApp(packageName, label != null ? label.toString() : packageName, info.loadIcon(packageManager)));
        }
        // The sort ignores case, so "camera" comes before "Maps".
        apps.sort((a, b) -> a.label.compareToIgnoreCase(b.label));
        return apps;
    }

    /** The picker's rows, filtered by the search text. */
    static final class AppAdapter extends RecyclerView.Adapter<HistoryDatabase> {
        private final List<InstalledApp> all;
        private final SettingsPickerCallback callback;
        private List<InstalledApp> shown;

        AppAdapter(List<InstalledApp> all, SettingsPickerCallback callback) {
            this.all = all;
            this.callback = callback;
            // Before any search the adapter shows the full list itself, not a copy of it.
            this.shown = all;
        }

        void filter(String query) {
            // The query is trimmed and lower-cased, so "  MAP " becomes "map" and matches "Maps";
            // an empty query matches every app.
            String needle = query.trim().toLowerCase(Locale.ROOT);
            List<InstalledApp> matches = new ArrayList<>();
            for (InstalledApp app : this.all) {
                if (needle.isEmpty() || app.label.toLowerCase(Locale.ROOT).contains(needle)) {
                    matches.add(app);
                }
            }
            this.shown = matches;
            // The whole list is rebound, because the matches may share nothing with the rows shown
            // before.
            notifyDataSetChanged();
        }

        @Override
        public HistoryDatabase onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HistoryDatabase(ItemAppPickerBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(HistoryDatabase holder, int position) {
            // Positions index the filtered list, never the full one.
            InstalledApp app = this.shown.get(position);
            holder.binding.textAppLabel.setText(app.label);
            holder.binding.imageAppIcon.setImageDrawable(app.icon);
            // Read from the saved set each time, so recycled rows show the current choice.
            holder.binding.checkApp.setChecked(getForwardedApps(holder.itemView.getContext()).contains(app.packageName));
            // A new listener is set on every bind, so a recycled row always acts for the app it
            // now shows.
            holder.itemView.setOnClickListener(new MultiClickListener(holder, this.callback, app, 1));
        }

        @Override
        public int getItemCount() {
            return this.shown.size();
        }
    }
}
