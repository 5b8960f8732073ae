/*
 * Holds a non-null Clock; passing null fails the parameter check at construction.
 */
package app.work;

public final class WorkClock {
    public final androidx.work.Clock clock;

    public WorkClock(androidx.work.Clock clock) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(clock, "clock");
        this.clock = clock;
    }
}
