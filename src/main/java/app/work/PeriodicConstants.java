/*
 * Holds one day in milliseconds, 86,400,000, as a constant.
 */
package app.work;

import java.util.concurrent.TimeUnit;

public abstract class PeriodicConstants {
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
}
