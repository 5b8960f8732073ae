/*
 * Moves eligible work from the database to schedulers. In one transaction, scheduleWork reads work
 * with content URIs, work up to the configured scheduler limit, and all eligible work up to the
 * greedy limit, stamping the first two sets as scheduled. The first two sets go to schedulers with
 * limited slots, and the last goes to the others.
 */
package app.work;

import androidx.work.impl.WorkDatabase;

import androidx.work.impl.Scheduler;
import java.util.Iterator;
import java.util.List;

public abstract class Schedulers {
    public static final String TAG = androidx.work.Logger.tagWithPrefix("Schedulers");

    /**
     * Stamps every work spec with one shared timestamp, read once from System.currentTimeMillis;
     * an empty list returns before the time is read.
     */
    public static void updateLastScheduled(androidx.work.impl.model.WorkSpecDao dao, androidx.work.Clock clock, List works) {
        if (works.size() <= 0) {
            return;
        }
        clock.getClass();
        long currentTimeMillis = System.currentTimeMillis();
        Iterator it = works.iterator();
        while (it.hasNext()) {
            dao.markWorkSpecScheduled(((androidx.work.impl.model.WorkSpec) it.next()).id, currentTimeMillis);
        }
    }

    public static void scheduleWork(androidx.work.Configuration configuration, WorkDatabase workDatabase, List list) {
        // A null or empty scheduler list skips the database entirely.
        if (list == null || list.size() == 0) {
            return;
        }
        androidx.work.impl.model.WorkSpecDao dao = workDatabase.workSpecDao();
        // The reads and updates run in one transaction, which ends in finally. If any of them
        // throws, nothing is scheduled.
        workDatabase.beginTransaction();
        List eligibleWork;
        List allEligibleWork;
        try {
            List scheduledWork = dao.getEligibleWorkForSchedulingWithContentUris();
            updateLastScheduled(dao, configuration.getClock(), scheduledWork);
            eligibleWork = dao.getEligibleWorkForScheduling(configuration.getMaxSchedulerLimit());
            updateLastScheduled(dao, configuration.getClock(), eligibleWork);
            // Content URI work is appended after the limited batch, so it can push that batch past
            // getMaxSchedulerLimit. Example: with a limit of 20, 20 eligible specs and 3 content
            // URI specs send 23 specs.
            eligibleWork.addAll(scheduledWork);
            allEligibleWork = dao.getAllEligibleWorkSpecsForScheduling(Scheduler.MAX_GREEDY_SCHEDULER_LIMIT);
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }
        // Schedulers are called only after the transaction ends, so the scheduled marks are
        // already committed when any scheduler sees the work.
        if (eligibleWork.size() > 0) {
            androidx.work.impl.model.WorkSpec[] works = (androidx.work.impl.model.WorkSpec[]) eligibleWork.toArray(new androidx.work.impl.model.WorkSpec[eligibleWork.size()]);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Scheduler scheduler = (Scheduler) it.next();
                if (scheduler.hasLimitedSchedulingSlots()) {
                    scheduler.schedule(works);
                }
            }
        }
        if (allEligibleWork.size() > 0) {
            androidx.work.impl.model.WorkSpec[] works2 = (androidx.work.impl.model.WorkSpec[]) allEligibleWork.toArray(new androidx.work.impl.model.WorkSpec[allEligibleWork.size()]);
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                Scheduler scheduler2 = (Scheduler) it2.next();
                if (!scheduler2.hasLimitedSchedulingSlots()) {
                    scheduler2.schedule(works2);
                }
            }
        }
    }
}
