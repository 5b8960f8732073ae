/*
 * Reacts to each finished work execution by handing a kind 0 ActivityTask to the executor. That
 * task cancels the finished work id on every scheduler and then reschedules eligible work.
 */
package app.work;

import androidx.work.impl.WorkDatabase;

import java.util.List;
import java.util.concurrent.Executor;

public final class ExecutionNotifier implements androidx.work.impl.ExecutionListener {
    public final androidx.work.Configuration configuration;
    public final Executor executor;
    public final List schedulers;
    public final WorkDatabase workDatabase;

    public ExecutionNotifier(Executor executor, List schedulers, androidx.work.Configuration configuration, WorkDatabase workDatabase) {
        this.executor = executor;
        this.schedulers = schedulers;
        this.configuration = configuration;
        this.workDatabase = workDatabase;
    }

    @Override // androidx.work.impl.ExecutionListener
    public final void onExecuted(androidx.work.impl.model.WorkGenerationalId id, boolean needsReschedule) {
        ActivityTask task = new ActivityTask(schedulers, id, configuration, workDatabase, 0);
        // The cancelling and rescheduling run on the executor, not on the thread that reports the
        // execution.
        executor.execute(task);
    }
}
