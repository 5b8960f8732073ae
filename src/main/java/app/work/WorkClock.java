package app.work;

public final class WorkClock {
    public final A0.i clock;

    /**
     * Keeps the given clock in a final field that is never replaced after construction.
     */
    public WorkClock(A0.i clock) {
        h2.g_2.e(clock, "clock");
        this.clock = clock;
    }
}
