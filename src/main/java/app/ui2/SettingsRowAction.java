/*
 * Runs the action behind a settings row in SettingsActivity, chosen by actionId. Most ids open
 * another screen, a named section through openSection, or a system page, or press an existing
 * button by performing its click. Id 20 shows a theme picker. The default branch undoes a tracked
 * change by comparing three per-file views of the preferences from SettingsUndo: before the
 * change, right after it, and now. It restores only the keys that change touched, and only while
 * none of them has changed again.
 */
package app.ui2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import app.common.Localizer;
import kotlin.Unit;
import kotlin.Pair;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.jvm.functions.Function0;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import app.support.PrefsChangeNotifier;

import com.garsarex.forwarder.DiagnosticsActivity;
import com.garsarex.forwarder.HelpHubActivity;
import com.garsarex.forwarder.HistoryActivity;
import com.garsarex.forwarder.MainActivity;
import com.garsarex.forwarder.QueueActivity;
import com.garsarex.forwarder.QuietHoursActivity;
import com.garsarex.forwarder.R;
import com.garsarex.forwarder.SecondPhoneActivity;
import com.garsarex.forwarder.SettingsActivity;
import com.garsarex.forwarder.UpdateActivity;
import com.garsarex.forwarder.databinding.ActivitySettingsBinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One callback type for many settings rows, with actionId picking the behaviour. Ids 0 and 1
 * return option lists. The rest act and return Unit, and any id above 27 undoes the last
 * tracked settings change.
 */
public final class SettingsRowAction implements Function0 {
    /**
     * Fixed at construction, so every invoke on one instance runs the same branch.
     */
    public final int actionId;
    public final SettingsActivity activity;

    public SettingsRowAction(SettingsActivity settingsActivity, int i) {
        this.actionId = i;
        this.activity = settingsActivity;
    }

    @Override
    public final Object invoke() {
        // i starts at -1 and becomes the checked theme index in case 20; i2 is that loop's
        // counter.
        int i = -1;
        int i2 = 0;
        Unit unit = Unit.INSTANCE;
        SettingsActivity settingsActivity = this.activity;
        switch (this.actionId) {
            case 0: {
                int marker = SettingsActivity.classMarker;
                // Pairs of auto-lock delay in minutes and label; 0 goes with the immediately label
                // and -1 with the never label.
                return CollectionsKt.listOf(new Pair(0, settingsActivity.getString(R.string.auto_lock_immediately)), new Pair(1, settingsActivity.getString(R.string.auto_lock_1_min)), new Pair(5, settingsActivity.getString(R.string.auto_lock_5_min)), new Pair(15, settingsActivity.getString(R.string.auto_lock_15_min)), new Pair(-1, settingsActivity.getString(R.string.auto_lock_never)));
            }
            case 1: {
                int marker = SettingsActivity.classMarker;
                // Pairs of bundling window in milliseconds and label, from 0 (off) up to 60000;
                // the keys are Long here, unlike the Int keys of id 0.
                return CollectionsKt.listOf(new Pair(0L, settingsActivity.getString(R.string.bundle_window_off)), new Pair(5000L, settingsActivity.getString(R.string.bundle_window_5s)), new Pair(10000L, settingsActivity.getString(R.string.bundle_window_10s)), new Pair(20000L, settingsActivity.getString(R.string.bundle_window_20s)), new Pair(40000L, settingsActivity.getString(R.string.bundle_window_40s)), new Pair(60000L, settingsActivity.getString(R.string.bundle_window_60s)));
            }
            case 2: {
                int marker = SettingsActivity.classMarker;
                List items = SettingsPicker.items;
                // A new callback is passed each time the picker is shown.
                SettingsPicker.show(settingsActivity, new SettingsPickerCallback());
                return unit;
            }
            case 3: {
                int marker = SettingsActivity.classMarker;
                settingsActivity.startActivity(new Intent(settingsActivity, (Class<?>) QuietHoursActivity.class));
                return unit;
            }
            case 4:
                // Ids 4, 7, 8, 10, 11, 12, 22 and 23 differ only in the section key passed to
                // openSection.
                SettingsActivity.openSection(settingsActivity, "bundling");
                return unit;
            case 5: {
                int marker = SettingsActivity.classMarker;
                // Ids 5, 24 and 27 all open MainActivity and differ only in the home_tool extra:
                // compose, permissions or pause.
                settingsActivity.startActivity(new Intent(settingsActivity, (Class<?>) MainActivity.class).putExtra("home_tool", "compose"));
                return unit;
            }
            case 6: {
                int marker = SettingsActivity.classMarker;
                settingsActivity.startActivity(new Intent(settingsActivity, (Class<?>) QueueActivity.class));
                return unit;
            }
            case 7:
                SettingsActivity.openSection(settingsActivity, "security");
                return unit;
            case 8:
                SettingsActivity.openSection(settingsActivity, "backup");
                return unit;
            case 9: {
                int marker = SettingsActivity.classMarker;
                settingsActivity.startActivity(new Intent(settingsActivity, (Class<?>) SecondPhoneActivity.class));
                return unit;
            }
            case 10:
                SettingsActivity.openSection(settingsActivity, "location");
                return unit;
            case 11:
                SettingsActivity.openSection(settingsActivity, "commands");
                return unit;
            case 12:
                SettingsActivity.openSection(settingsActivity, "traffic");
                return unit;
            case 13: {
                int marker = SettingsActivity.classMarker;
                // Opens the system notification settings for this app, naming it by package name
                // through the standard action and extra.
                settingsActivity.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", settingsActivity.getPackageName()));
                return unit;
            }
            case 14: {
                int marker = SettingsActivity.classMarker;
                settingsActivity.startActivity(new Intent(settingsActivity, (Class<?>) HelpHubActivity.class));
                return unit;
            }
            case 15: {
                int marker = SettingsActivity.classMarker;
                settingsActivity.startActivity(new Intent(settingsActivity, (Class<?>) DiagnosticsActivity.class));
                return unit;
            }
            case 16: {
                int marker = SettingsActivity.classMarker;
                settingsActivity.startActivity(new Intent(settingsActivity, (Class<?>) UpdateActivity.class));
                return unit;
            }
            case 17:
                // Ids 17, 18 and 21 reuse the click handler already on a settings button; binding
                // must be set first, or this throws UninitializedPropertyAccessException.
                ActivitySettingsBinding activitySettingsBinding = settingsActivity.binding;
                if (activitySettingsBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activitySettingsBinding.buttonLicenseStatus.performClick();
                return unit;
            case 18:
                ActivitySettingsBinding activitySettingsBinding2 = settingsActivity.binding;
                if (activitySettingsBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activitySettingsBinding2.buttonPrivacy.performClick();
                return unit;
            case 19: {
                int marker = SettingsActivity.classMarker;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(settingsActivity);
                // The title is the product name followed by fixed version text; OK only closes the
                // dialog.
                String str = settingsActivity.getString(R.string.product_name) + " 2.23.0";
                builder.setTitle(str);
                builder.setMessage(R.string.settings_about_message);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
                return unit;
            }
            case 20: {
                int marker = SettingsActivity.classMarker;
                Intrinsics.checkNotNullParameter(settingsActivity, "a");
                // themeModes and labels are parallel arrays: index 0 is system (-1), 1 is light, 2
                // is dark.
                int[] themeModes = {-1, 1, 2};
                MaterialAlertDialogBuilder builder2 = new MaterialAlertDialogBuilder(settingsActivity);
                builder2.setTitle(R.string.theme_title);
                String[] labels = {settingsActivity.getString(R.string.theme_system), settingsActivity.getString(R.string.theme_light), settingsActivity.getString(R.string.theme_dark)};
                // Reads the stored mode with -1 as default. Example: a stored 2 matches index 2,
                // so dark is checked; a value not in themeModes leaves i at -1 and no item is
                // checked.
                int currentTheme = settingsActivity.getSharedPreferences("notify_appearance", 0).getInt("theme", -1);
                for (; i2 < 3; i2++) {
                    if (currentTheme == themeModes[i2]) {
                        i = i2;
                        break;
                    }
                }
                builder2.setSingleChoiceItems(labels, i, new ChoiceClickListener(settingsActivity, 6, themeModes));
                builder2.setNegativeButton(android.R.string.cancel, null);
                builder2.show();
                return unit;
            }
            case 21:
                ActivitySettingsBinding activitySettingsBinding3 = settingsActivity.binding;
                if (activitySettingsBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activitySettingsBinding3.buttonLanguage.performClick();
                return unit;
            case 22:
                SettingsActivity.openSection(settingsActivity, "device");
                return unit;
            case 23:
                SettingsActivity.openSection(settingsActivity, "telegram");
                return unit;
            case 24: {
                int marker = SettingsActivity.classMarker;
                settingsActivity.startActivity(new Intent(settingsActivity, (Class<?>) MainActivity.class).putExtra("home_tool", "permissions"));
                return unit;
            }
            case 25: {
                int marker = SettingsActivity.classMarker;
                // Ids 25 and 26 both open HistoryActivity and differ only in which boolean extra
                // is set to true.
                settingsActivity.startActivity(new Intent(settingsActivity, (Class<?>) HistoryActivity.class).putExtra("open_settings", true));
                return unit;
            }
            case 26: {
                int marker = SettingsActivity.classMarker;
                settingsActivity.startActivity(new Intent(settingsActivity, (Class<?>) HistoryActivity.class).putExtra("open_apps", true));
                return unit;
            }
            case 27: {
                int marker = SettingsActivity.classMarker;
                settingsActivity.startActivity(new Intent(settingsActivity, (Class<?>) MainActivity.class).putExtra("home_tool", "pause"));
                return unit;
            }
            default:
                // snapshot holds, per preferences file, the values from before the tracked change;
                // null gives a short toast, with three translations of the message passed to
                // Localizer.pick.
                Object obj = SettingsUndo.snapshot;
                if (obj == null) {
                    Toast.makeText(settingsActivity, Localizer.pick(settingsActivity, "В этой сессии пока нечего отменять", "Nothing to undo in this session", "Bu oturumda geri alınacak değişiklik yok"), 0).show();
                } else {
                    // snapshot, SettingsUndo.changed, current and SettingsUndo.preferences are
                    // read by the same index, so the i-th entry of each must describe the same
                    // preferences file.
                    ArrayList current = SettingsUndo.capture();
                    IntRange indices = CollectionsKt.getIndices((Collection) obj);
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
                    Iterator indexIterator = indices.iterator();
                    // Collect, per preferences file, the keys the tracked change touched
                    while (((IntIterator) indexIterator).hasNext()) {
                        int index = ((IntIterator) indexIterator).nextInt();
                        Set snapshotKeys = ((Map) ((List) obj).get(index)).keySet();
                        Set changedKeys = ((Map) ((List) SettingsUndo.changed).get(index)).keySet();
                        Intrinsics.checkNotNullParameter(snapshotKeys, "<this>");
                        Intrinsics.checkNotNullParameter(changedKeys, "elements");
                        // A key counts as touched when its value differs between snapshot and
                        // changed, or when it is present in only one of them. Example: snapshot
                        // {a=1, b=true} and changed {a=2, b=true, c=x} give the touched list [a,
                        // c].
                        Collection linkedHashSet = new LinkedHashSet(MapsKt.mapCapacity(changedKeys.size() + snapshotKeys.size()));
                        linkedHashSet.addAll(snapshotKeys);
                        CollectionsKt.addAll(linkedHashSet, changedKeys);
                        Iterable iterable = (Iterable) linkedHashSet;
                        ArrayList arrayList2 = new ArrayList();
                        for (Object obj2 : iterable) {
                            String str2 = (String) obj2;
                            if (!Intrinsics.areEqual(((Map) ((List) obj).get(index)).get(str2), ((Map) ((List) SettingsUndo.changed).get(index)).get(str2)) || ((Map) ((List) obj).get(index)).containsKey(str2) != ((Map) ((List) SettingsUndo.changed).get(index)).containsKey(str2)) {
                                arrayList2.add(obj2);
                            }
                        }
                        arrayList.add(arrayList2);
                    }
                    IntRange listIndices = CollectionsKt.getIndices(arrayList);
                    if (!listIndices.isEmpty()) {
                        Iterator it = listIndices.iterator();
                        // Refuse to undo if any touched key changed again since
                        while (((IntIterator) it).hasNext()) {
                            int index2 = ((IntIterator) it).nextInt();
                            for (String str3 : (Iterable<String>) arrayList.get(index2)) {
                                // Each touched key must have the same value and presence now as
                                // right after the change. In the example, current a=3 fails: the
                                // snapshot is dropped, so later attempts get the nothing-to-undo
                                // toast, and a long toast is shown now.
                                if (!Intrinsics.areEqual(((Map) current.get(index2)).get(str3), ((Map) ((List) SettingsUndo.changed).get(index2)).get(str3)) || ((Map) current.get(index2)).containsKey(str3) != ((Map) ((List) SettingsUndo.changed).get(index2)).containsKey(str3)) {
                                    SettingsUndo.snapshot = null;
                                    Toast.makeText(settingsActivity, Localizer.pick(settingsActivity, "Настройки уже изменились. Отмена недоступна.", "Settings changed again. Undo unavailable.", "Ayarlar yeniden değişti. Geri alma kullanılamıyor."), 1).show();
                                    return unit;
                                }
                            }
                        }
                    }
                    // restoring stays raised during every write and is lowered in finally, even if
                    // a write throws.
                    SettingsUndo.restoring = true;
                    try {
                        Iterator it2 = arrayList.iterator();
                        int i21 = 0;
                        while (it2.hasNext()) {
                            Object next = it2.next();
                            int i22 = i21 + 1;
                            // Guards the running index against int overflow, as Kotlin's indexed
                            // loops do.
                            if (i21 < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            // One editor per preferences file, applied once all its touched keys
                            // are written.
                            SharedPreferences.Editor editor = ((SharedPreferences) SettingsUndo.preferences.get(i21)).edit();
                            for (String key : (List<String>) next) {
                                // Each touched key gets its snapshot value back, and a missing or
                                // null value removes the key, so in the example a returns to 1 and
                                // c is removed.
                                Object value = ((Map) ((List) obj).get(i21)).get(key);
                                if (value == null) {
                                    editor.remove(key);
                                } else if (value instanceof Boolean) {
                                    editor.putBoolean(key, ((Boolean) value).booleanValue());
                                } else if (value instanceof Integer) {
                                    editor.putInt(key, ((Number) value).intValue());
                                } else if (value instanceof Long) {
                                    editor.putLong(key, ((Number) value).longValue());
                                } else if (value instanceof Float) {
                                    editor.putFloat(key, ((Number) value).floatValue());
                                } else if (value instanceof String) {
                                    editor.putString(key, (String) value);
                                } else if (value instanceof Set) {
                                    Iterable iterable2 = (Iterable) value;
                                    ArrayList arrayList3 = new ArrayList();
                                    for (Object element : iterable2) {
                                        if (element instanceof String) {
                                            arrayList3.add(element);
                                        }
                                    }
                                    editor.putStringSet(key, CollectionsKt.toSet(arrayList3));
                                }
                            }
                            editor.apply();
                            i21 = i22;
                        }
                        // Clearing snapshot allows one undo per tracked change, and baseline is
                        // captured again after the writes.
                        SettingsUndo.snapshot = null;
                        SettingsUndo.baseline = SettingsUndo.capture();
                    } finally {
                        SettingsUndo.restoring = false;
                    }
                    // The activity is flagged and listeners are notified before recreate rebuilds
                    // the screen, so its rows are drawn again.
                    settingsActivity.restoredFromUndo = true;
                    PrefsChangeNotifier.notifyChanged(settingsActivity);
                    settingsActivity.recreate();
                }
                return unit;
        }
    }
}
