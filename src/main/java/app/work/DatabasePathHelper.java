package app.work;

/** Log tag and side-file suffixes of the work database. */
public abstract class DatabasePathHelper {

    public static final String TAG;

    /** Suffixes that Room/SQLite may add around the primary database file. */
    public static final String[] SUFFIXES;

    static {
        String tagWithPrefix = androidx.work.Logger.tagWithPrefix("WrkDbPathHelper");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tagWithPrefix, "tagWithPrefix(\"WrkDbPathHelper\")");
        TAG = tagWithPrefix;
        // Each suffix is appended to the database file name, so a file x gets x-journal, x-shm and
        // x-wal.
        SUFFIXES = new String[]{"-journal", "-shm", "-wal"};
    }

}
