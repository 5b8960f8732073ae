/*
 * Holds a log tag built with WorkManager's Logger prefix helper and a one-hour interval of
 * 3,600,000 milliseconds, both fixed when the class loads.
 */
package app.work;

import java.util.concurrent.TimeUnit;

public abstract class UnfinishedWorkConstants {
    public static final String TAG;
    public static final long UNFINISHED_WORK_INTERVAL_MILLIS;

    static {
        String tagWithPrefix = androidx.work.Logger.tagWithPrefix("UnfinishedWorkListener");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tagWithPrefix, "tagWithPrefix(\"UnfinishedWorkListener\")");
        TAG = tagWithPrefix;
        UNFINISHED_WORK_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(1L);
    }
}
