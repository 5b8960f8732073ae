package app.work;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Schedulers {
    public static final String TAG = A0.w_2.f("Schedulers");

    /**
     * All given works get one shared timestamp taken from System.currentTimeMillis(), not from
     * clock. An empty list writes nothing.
     */
    public static void updateLastScheduled(J0.t_2 dao, A0.i clock, ArrayList works) {
        if (works.size() <= 0) {
            return;
        }
        clock.getClass();
        long currentTimeMillis = System.currentTimeMillis();
        Iterator it = works.iterator();
        while (it.hasNext()) {
            dao.l(((J0.q_2) it.next()).a, currentTimeMillis);
        }
    }

    /**
     * A null or empty scheduler list returns before the database is touched.
     */
    public static void scheduleWork(A0.b_2 configuration, WorkDatabase workDatabase, List list) {
        if (list == null || list.size() == 0) {
            return;
        }
        J0.t_2 dao = workDatabase.u();
        // The reads and updates sit between c() and p(), and k() runs in finally. If any of them
        // throws, nothing is scheduled.
        workDatabase.c();
        ArrayList eligibleWork;
        ArrayList allEligibleWork;
        try {
            ArrayList scheduledWork = dao.f();
            updateLastScheduled(dao, configuration.d, scheduledWork);
            eligibleWork = dao.e(configuration.k);
            updateLastScheduled(dao, configuration.d, eligibleWork);
            // scheduledWork is appended after the newly eligible items, so both reach the
            // schedulers in one array.
            eligibleWork.addAll(scheduledWork);
            allEligibleWork = dao.d();
            workDatabase.p();
        } finally {
            workDatabase.k();
        }
        // Each scheduler takes part in exactly one pass: canSchedule() true gets eligibleWork,
        // false gets allEligibleWork.
        if (eligibleWork.size() > 0) {
            J0.q_2[] works = (J0.q_2[]) eligibleWork.toArray(new J0.q_2[eligibleWork.size()]);
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Scheduler scheduler = (Scheduler) it.next();
                if (scheduler.canSchedule()) {
                    scheduler.schedule(works);
                }
            }
        }
        if (allEligibleWork.size() > 0) {
            J0.q_2[] works2 = (J0.q_2[]) allEligibleWork.toArray(new J0.q_2[allEligibleWork.size()]);
            Iterator it2 = list.iterator();
            while (it2.hasNext()) {
                Scheduler scheduler2 = (Scheduler) it2.next();
                if (!scheduler2.canSchedule()) {
                    scheduler2.schedule(works2);
                }
            }
        }
    }
}
