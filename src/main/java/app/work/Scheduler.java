/*
 * Interface to cancel work by id, check scheduling ability and schedule work specs.
 */
package app.work;

public interface Scheduler {
    void cancel(String workSpecId);

    boolean canSchedule();

    void schedule(androidx.work.impl.model.WorkSpec... works);
}
