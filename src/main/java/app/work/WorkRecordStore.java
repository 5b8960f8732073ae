/*
 * Wraps one LinkedHashMap that is used in one of two ways. addMigrations keys it by start version,
 * with a TreeMap per start version mapping end version to migration. getOrCreate, removeById and
 * removeByWorkSpecId key it by WorkGenerationalId with WorkIdHolder values. An instance must keep
 * to one use, since each method casts keys or values to its own types.
 */
package app.work;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Map-backed store, used either for migrations grouped by start version or
 * for work ids and the holders created for them.
 */
public final class WorkRecordStore {
    public final LinkedHashMap entries;

    public void addMigrations(androidx.room.migration.Migration... migrations) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(migrations, "migrations");
        for (androidx.room.migration.Migration migration : migrations) {
            int startVersion = migration.startVersion;
            int endVersion = migration.endVersion;
            LinkedHashMap byStart = this.entries;
            // The autoboxed start version is the key, and each TreeMap keeps its end versions
            // sorted in ascending order.
            Object existingByStart = byStart.get(startVersion);
            if (existingByStart == null) {
                existingByStart = new TreeMap();
                byStart.put(startVersion, existingByStart);
            }
            TreeMap byEnd = (TreeMap) existingByStart;
            // A duplicate start/end pair logs a warning, and the later migration replaces the
            // earlier one; for example, two 1→2 migrations leave only the second.
            if (byEnd.containsKey(endVersion)) {
                Log.w("ROOM", "Overriding migration " + byEnd.get(endVersion) + " with " + migration);
            }
            byEnd.put(endVersion, migration);
        }
    }
    public final WorkIdHolder removeById(androidx.work.impl.model.WorkGenerationalId id) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        return (WorkIdHolder) this.entries.remove(id);
    }
    public final List removeByWorkSpecId(String workSpecId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(workSpecId, "workSpecId");
        LinkedHashMap target = this.entries;
        // Matches are copied first and removed afterwards, so the map is never modified while it
        // is being iterated. The returned list follows the map's order and is empty when nothing
        // matches.
        LinkedHashMap matched = new LinkedHashMap();
        Iterator iterator = target.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (kotlin.jvm.internal.Intrinsics.areEqual(((androidx.work.impl.model.WorkGenerationalId) entry.getKey()).getWorkSpecId(), workSpecId)) {
                matched.put(entry.getKey(), entry.getValue());
            }
        }
        Iterator keys = matched.keySet().iterator();
        while (keys.hasNext()) {
            target.remove((androidx.work.impl.model.WorkGenerationalId) keys.next());
        }
        return kotlin.collections.CollectionsKt.toList(matched.values());
    }
    /**
     * In an access-ordered store (kind 2), the get moves an existing id to the end. A missing id
     * gets a new holder that stays in the map until it is removed.
     */
    public final WorkIdHolder getOrCreate(androidx.work.impl.model.WorkGenerationalId id) {
        LinkedHashMap target = this.entries;
        Object existing = target.get(id);
        if (existing == null) {
            existing = new WorkIdHolder(id);
            target.put(id, existing);
        }
        return (WorkIdHolder) existing;
    }

    public WorkRecordStore(int kind) {
        switch (kind) {
            case 1:
                this.entries = new LinkedHashMap();
                break;
            case 2:
                // access order: least recently used entries come first
                this.entries = new LinkedHashMap(0, 0.75F, true);
                break;
            default:
                this.entries = new LinkedHashMap();
                break;
        }
    }
}
