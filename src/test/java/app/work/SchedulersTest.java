/*
 * Checks Schedulers.scheduleWork, ExecutionNotifier and PendingIdsCallable against a real
 * WorkDatabase, with RecordingScheduler collecting the calls they make as strings. insert gives
 * each spec a strictly increasing lastEnqueueTime, so enqueue order follows insertion order. The
 * assertions read scheduleRequestedAt straight from the database, where untouched work still holds
 * -1.
 */
package app.work;

import static org.junit.Assert.*;

import android.net.Uri;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The copies that work on WorkManager's database, against an in-memory one. */
@RunWith(RobolectricTestRunner.class)
public class SchedulersTest {
    private final Configuration config = new Configuration.Builder().build();
    /**
     * Runnable::run runs queries on the calling thread, and the true flag asks for an in-memory
     * database, so each test starts empty.
     */
    private final WorkDatabase db = WorkDatabase.create(RuntimeEnvironment.getApplication(), Runnable::run, config.getClock(), true);
    /**
     * Incremented before use, so the first spec gets enqueue time 1.
     */
    private long enqueueTime;

    /** Records what it is asked to do, as "cancel id" and "schedule id,id". */
    static final class RecordingScheduler implements Scheduler {
        /**
         * Returned by hasLimitedSchedulingSlots. It decides whether the scheduler gets only new
         * work up to the limit or all eligible work.
         */
        final boolean limited;
        final List<String> calls = new ArrayList<>();

        RecordingScheduler(boolean limited) { this.limited = limited; }

        @Override public void schedule(WorkSpec... specs) {
            List<String> ids = new ArrayList<>();
            for (WorkSpec spec : specs) ids.add(spec.id);
            // All specs of one call are joined with commas into a single entry, so one batch makes
            // one string.
            calls.add("schedule " + String.join(",", ids));
        }

        @Override public void cancel(String workSpecId) { calls.add("cancel " + workSpecId); }

        @Override public boolean hasLimitedSchedulingSlots() { return limited; }
    }

    private String insert(Constraints constraints) {
        WorkSpec spec = new WorkSpec(UUID.randomUUID().toString(), "app.work.SomeWorker");
        spec.constraints = constraints;
        spec.lastEnqueueTime = ++enqueueTime;
        db.workSpecDao().insertWorkSpec(spec);
        return spec.id;
    }

    private long requestedAt(String id) {
        return db.workSpecDao().getWorkSpec(id).scheduleRequestedAt;
    }

    /** Limited schedulers get new work up to the limit, marked as requested; the others get all enqueued work each time; none leaves it alone. */
    @Test
    public void scheduleWorkFillsTheLimitedSlotsAndGivesOthersAllWork() {
        int limit = config.getMaxSchedulerLimit();
        List<String> ids = new ArrayList<>();
        // Inserts limit + 1 specs, one more than a limited scheduler may take. For example, a
        // limit of 20 gives 21 specs and leaves the last one unrequested.
        for (int i = 0; i <= limit; i++) ids.add(insert(Constraints.NONE));
        // A null or an empty scheduler list must do nothing, leaving scheduleRequestedAt at -1.
        Schedulers.scheduleWork(config, db, null);
        Schedulers.scheduleWork(config, db, List.of());
        assertEquals(-1, requestedAt(ids.get(0)));
        RecordingScheduler limited = new RecordingScheduler(true);
        RecordingScheduler greedy = new RecordingScheduler(false);
        long before = System.currentTimeMillis();
        Schedulers.scheduleWork(config, db, List.of(limited, greedy));
        // The limited scheduler gets the first limit ids, in enqueue order, as one batch.
        assertEquals(List.of("schedule " + String.join(",", ids.subList(0, limit))), limited.calls);
        // The unlimited scheduler gets all limit + 1 ids, including the one not marked as
        // requested.
        assertEquals(List.of("schedule " + String.join(",", ids)), greedy.calls);
        // Request times are stamped with the current clock, between before and now.
        for (String id : ids.subList(0, limit)) assertTrue(requestedAt(id) >= before && requestedAt(id) <= System.currentTimeMillis());
        assertEquals(-1, requestedAt(ids.get(limit)));
        // A second pass gives the limited scheduler nothing, since its work is already requested,
        // but hands the enqueued work to the greedy scheduler again.
        Schedulers.scheduleWork(config, db, List.of(limited, greedy));
        assertEquals(1, limited.calls.size());
        assertEquals(2, greedy.calls.size());
    }

    /** Work with content URI triggers is requested too and comes after the other new work. */
    @Test
    public void scheduleWorkAppendsContentUriWorkAfterOtherWork() {
        // Inserted first, so it has the earlier enqueue time, yet it is expected last in the
        // batch.
        String uriWork = insert(new Constraints.Builder().addContentUriTrigger(Uri.parse("content://media"), true).build());
        String plain = insert(Constraints.NONE);
        RecordingScheduler limited = new RecordingScheduler(true);
        Schedulers.scheduleWork(config, db, List.of(limited));
        assertEquals(List.of("schedule " + plain + "," + uriWork), limited.calls);
        assertNotEquals(-1, requestedAt(uriWork));
    }

    /** Each scheduler cancels the finished work, then the eligible work is scheduled again. */
    @Test
    public void executionNotifierCancelsTheFinishedWorkThenReschedules() {
        String id = insert(Constraints.NONE);
        RecordingScheduler scheduler = new RecordingScheduler(true);
        // The id "done" has no row. onExecuted with false still cancels it on each scheduler and
        // then schedules the inserted work, all on the calling thread.
        new ExecutionNotifier(Runnable::run, List.of(scheduler), config, db).onExecuted(new WorkGenerationalId("done", 0), false);
        assertEquals(List.of("cancel done", "schedule " + id), scheduler.calls);
    }

    /** The tags of the work are added to the list, and its spec is returned; unknown work adds nothing. */
    @Test
    public void pendingIdsCallableAddsTheTagsAndReturnsTheSpec() throws Exception {
        String id = insert(Constraints.NONE);
        db.workTagDao().insert(new WorkTag("first", id));
        db.workTagDao().insert(new WorkTag("second", id));
        // The list starts with an existing entry, to show the callable appends rather than
        // replaces.
        ArrayList<String> tags = new ArrayList<>(List.of("kept"));
        assertEquals(id, ((WorkSpec) new PendingIdsCallable(db, tags, id).call()).id);
        assertEquals("kept", tags.get(0));
        // The order of tags from the database is not fixed, so the list is sorted before
        // comparing.
        assertEquals(List.of("first", "kept", "second"), tags.stream().sorted().toList());
        // An unknown id returns null and leaves the three entries as they were.
        assertNull(new PendingIdsCallable(db, tags, "missing").call());
        assertEquals(3, tags.size());
    }
}
