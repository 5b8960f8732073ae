package app.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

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
    private static final WorkGenerationalId A0 = new WorkGenerationalId("a", 0);
    private static final WorkGenerationalId A1 = new WorkGenerationalId("a", 1);
    private static final WorkGenerationalId B0 = new WorkGenerationalId("b", 0);

    private static Migration migration(int from, int to) {
        return new Migration(from, to) {
            @Override public void migrate(SupportSQLiteDatabase db) {}
        };
    }

    /** One holder an id until it is removed; removing it again finds nothing. */
    @Test
    public void keepsOneHolderAnIdUntilItIsRemoved() {
        WorkRecordStore store = new WorkRecordStore(1);
        WorkIdHolder holder = store.getOrCreate(A0);
        assertSame(A0, holder.workId);
        assertSame(holder, store.getOrCreate(new WorkGenerationalId("a", 0)));
        assertSame(holder, store.removeById(A0));
        assertNull(store.removeById(A0));
        assertNotSame(holder, store.getOrCreate(A0));
    }

    /** Every generation of a work spec goes, in insertion order; other work stays. */
    @Test
    public void removeByWorkSpecIdTakesEveryGenerationInOrder() {
        WorkRecordStore store = new WorkRecordStore(0);
        WorkIdHolder a0 = store.getOrCreate(A0);
        WorkIdHolder b0 = store.getOrCreate(B0);
        WorkIdHolder a1 = store.getOrCreate(A1);
        store.getOrCreate(A0);
        assertEquals(List.of(a0, a1), store.removeByWorkSpecId("a"));
        assertEquals(List.of(), store.removeByWorkSpecId("a"));
        assertEquals(List.of(b0), store.removeByWorkSpecId("b"));
    }

    /** Kind 2 keeps access order, so a looked-up id moves last. */
    @Test
    public void accessOrderKindMovesALookedUpIdLast() {
        WorkRecordStore store = new WorkRecordStore(2);
        WorkIdHolder a0 = store.getOrCreate(A0);
        WorkIdHolder a1 = store.getOrCreate(A1);
        store.getOrCreate(A0);
        assertEquals(List.of(a1, a0), store.removeByWorkSpecId("a"));
    }

    /** Migrations group by start, then end version, the later of two equal ones winning, as Room groups them. */
    @Test
    public void addMigrationsGroupsThemLikeRoom() {
        Migration[] migrations = {migration(1, 3), migration(1, 2), migration(2, 3), migration(1, 2)};
        WorkRecordStore store = new WorkRecordStore(1);
        store.addMigrations(migrations);
        RoomDatabase.MigrationContainer room = new RoomDatabase.MigrationContainer();
        room.addMigrations(migrations);
        assertEquals(room.getMigrations(), store.entries);
        Map<?, ?> fromOne = (Map<?, ?>) store.entries.get(1);
        assertSame(migrations[3], fromOne.get(2));
        assertEquals(List.of(2, 3), List.copyOf(fromOne.keySet()));
    }
}
