/*
 * Keeps forwarded notifications in one SQLite table. add inserts a row with its time, and
 * loadRecent reads the newest rows back as HistoryEntry objects. The helper opens the database on
 * the first getWritableDatabase or getReadableDatabase call.
 */
package app.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The notification history store: SQLite file history.db, one row per forwarded notification. */
public final class HistoryDatabase extends SQLiteOpenHelper implements AutoCloseable {
    public HistoryDatabase(Context context) {
        // The null factory selects the default cursor; version 1 matches the schema that onCreate
        // builds.
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE entries (id INTEGER PRIMARY KEY AUTOINCREMENT, app TEXT, title TEXT, text TEXT, time INTEGER)");
        // The time index serves loadRecent's ORDER BY time.
        db.execSQL("CREATE INDEX entries_time ON entries (time)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    /** Stores one entry and returns its id, or -1 if the insert failed. */
    public long add(String app, String title, String text, long time) {
        ContentValues values = new ContentValues();
        values.put("app", app);
        values.put("title", title);
        values.put("text", text);
        values.put("time", time);
        // insert reports a failed insert by returning -1 instead of throwing.
        return getWritableDatabase().insert("entries", null, values);
    }

    /** The newest entries, at most limit of them, newest first. */
    public List<HistoryEntry> loadRecent(int limit) {
        List<HistoryEntry> entries = new ArrayList<>();
        // try-with-resources closes the cursor even if building an entry throws.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id, app, title, text, time FROM entries ORDER BY time DESC, id DESC LIMIT ?",
                new String[]{String.valueOf(Math.max(limit, 0))})) {
            while (cursor.moveToNext()) {
                // Column indexes follow the SELECT order: id, app, title, text, time.
                entries.add(new HistoryEntry(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getLong(4)));
            }
        }
        return entries;
    }
}
