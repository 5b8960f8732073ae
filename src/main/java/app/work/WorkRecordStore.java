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

    /**
     * Groups migrations by start version, then by end version. A later migration with the same
     * start and end replaces the earlier one after a warning, so within one call the last one
     * wins.
     */
    public void addMigrations(n0.a_2... migrations) {
        h2.g_2.e(migrations, "migrations");
        for (n0.a_2 migration : migrations) {
            int startVersion = migration.a;
            int endVersion = migration.b;
            LinkedHashMap byStart = this.entries;
            Object existingByStart = byStart.get(startVersion);
            if (existingByStart == null) {
                existingByStart = new TreeMap();
                byStart.put(startVersion, existingByStart);
            }
            // The TreeMap keeps end versions sorted for each start version.
            TreeMap byEnd = (TreeMap) existingByStart;
            if (byEnd.containsKey(endVersion)) {
                Log.w("ROOM", "Overriding migration " + byEnd.get(endVersion) + " with " + migration);
            }
            byEnd.put(endVersion, migration);
        }
    }
    public final WorkIdHolder removeById(J0.j id) {
        h2.g_2.e(id, "id");
        return (WorkIdHolder) this.entries.remove(id);
    }
    /**
     * Matches are collected first and removed in a second pass, because removing from the map
     * while iterating its entries would throw ConcurrentModificationException. Returned holders
     * keep map order.
     */
    public final List removeByWorkSpecId(String workSpecId) {
        h2.g_2.e(workSpecId, "workSpecId");
        LinkedHashMap target = this.entries;
        LinkedHashMap matched = new LinkedHashMap();
        Iterator iterator = target.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (h2.g_2.a(((J0.j) entry.getKey()).a, workSpecId)) {
                matched.put(entry.getKey(), entry.getValue());
            }
        }
        Iterator keys = matched.keySet().iterator();
        while (keys.hasNext()) {
            target.remove((J0.j) keys.next());
        }
        return U1.j.h1(matched.values());
    }
    /**
     * Never returns null. With access order (kind 2), the lookup also moves the entry to the end.
     */
    public final WorkIdHolder getOrCreate(J0.j id) {
        LinkedHashMap target = this.entries;
        Object existing = target.get(id);
        if (existing == null) {
            existing = new WorkIdHolder(id);
            target.put(id, existing);
        }
        return (WorkIdHolder) existing;
    }

    /**
     * Kind 2 uses access order; every other kind keeps insertion order.
     */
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
