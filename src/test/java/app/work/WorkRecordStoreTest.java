/*
 * Covers two roles of WorkRecordStore. It maps each WorkGenerationalId to one WorkIdHolder, and
 * its iteration order depends on the int kind given to the constructor. It also groups Room
 * migrations in its entries field. Holders are removed either one exact id at a time or as every
 * generation sharing a work spec id.
 */
package app.work;

import static org.junit.Assert.*;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.work.impl.model.WorkGenerationalId;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkRecordStoreTest {
    /**
     * Same work spec id with generations 0 and 1, which are distinct keys in the store.
     */
    private static final WorkGenerationalId A0 = new WorkGenerationalId("a", 0), A1 = new WorkGenerationalId("a", 1);

    /** One holder an id until it is removed; removing by work spec takes every generation in insertion order, or in access order for kind 2. */
    @Test
    public void keepsOneHolderAnIdUntilItIsRemoved() {
        WorkRecordStore store = new WorkRecordStore(1);
        WorkIdHolder holder = store.getOrCreate(A0);
        assertSame(A0, holder.workId);
        // An equal but separate id object finds the existing holder, so lookup goes by value.
        assertSame(holder, store.getOrCreate(new WorkGenerationalId("a", 0)));
        assertSame(holder, store.removeById(A0));
        assertNull(store.removeById(A0));
        // After removal, a fresh holder is made for the same id.
        assertNotSame(holder, store.getOrCreate(A0));
        for (int kind : new int[] {0, 2}) {
            store = new WorkRecordStore(kind);
            WorkIdHolder a0 = store.getOrCreate(A0);
            WorkIdHolder b0 = store.getOrCreate(new WorkGenerationalId("b", 0));
            WorkIdHolder a1 = store.getOrCreate(A1);
            // Getting a0 again after a1 moves it last only in kind 2. So the removal order is a0,
            // a1 for kind 0 and a1, a0 for kind 2.
            store.getOrCreate(A0);
            assertEquals(kind == 2 ? List.of(a1, a0) : List.of(a0, a1), store.removeByWorkSpecId("a"));
            // A second removal for the same spec id finds nothing and returns an empty list, not
            // null.
            assertEquals(List.of(), store.removeByWorkSpecId("a"));
            assertEquals(List.of(b0), store.removeByWorkSpecId("b"));
        }
    }

    /**
     * The migrations have empty bodies, since only their version numbers matter to the grouping.
     */
    private static Migration migration(int from, int to) {
        return new Migration(from, to) {
            @Override public void migrate(SupportSQLiteDatabase db) {}
        };
    }

    /** Migrations group by start, then end version, the later of two equal ones winning, as Room groups them. */
    @Test
    public void addMigrationsGroupsThemLikeRoom() {
        // The fourth migration repeats 1 to 2, so it must replace the second one.
        Migration[] migrations = {migration(1, 3), migration(1, 2), migration(2, 3), migration(1, 2)};
        WorkRecordStore store = new WorkRecordStore(1);
        store.addMigrations(migrations);
        RoomDatabase.MigrationContainer room = new RoomDatabase.MigrationContainer();
        room.addMigrations(migrations);
        // The store's entries must equal the map Room's own MigrationContainer builds from the
        // same array.
        assertEquals(room.getMigrations(), store.entries);
        Map<?, ?> fromOne = (Map<?, ?>) store.entries.get(1);
        assertSame(migrations[3], fromOne.get(2));
        // End versions under start version 1 are kept sorted, giving 2 then 3 although 3 was added
        // first.
        assertEquals(List.of(2, 3), List.copyOf(fromOne.keySet()));
    }
}
