/*
 * Loads up to 500 recent history entries and pairs them with a map from entry id to a due value
 * read from pending WorkManager jobs. invokeSuspend reads and closes the database first, then asks
 * WorkManager for enqueued, running or blocked work and parses the "entry:" and "due:" tags of
 * each unfinished job. When an unfinished job has no entry tag, entries not yet in the map are
 * checked against their own unique work and marked due 0 if that work is still pending. Every wait
 * blocks the calling thread, and the per-entry waits only get what is left of an eight-second
 * budget.
 */
package app.ui2;

import androidx.work.impl.WorkDatabase;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import app.device.HistoryDatabase;
import app.device.HistoryEntry;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import com.garsarex.forwarder.HistoryActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class HistoryEntriesLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HistoryActivity activity;

    public HistoryEntriesLoader(HistoryActivity historyActivity, Continuation<Object> continuation) {
        super(2, continuation);
        this.activity = historyActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance through create and runs it at once with Unit as the
        // resumed value; the first argument is not used.
        return ((HistoryEntriesLoader) (Object) create(obj, (Continuation<?>) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation) new HistoryEntriesLoader(this.activity, (Continuation<Object>) continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resumed value is a failure result; otherwise the value is ignored.
        ResultKt.throwOnFailure(obj);
        HistoryDatabase historyDatabase = new HistoryDatabase(this.activity);
        List<HistoryEntry> entries;
        // If loading throws, closeFinally closes the database and rethrows the original error,
        // with any close failure added as suppressed; on success the close below runs instead.
        try {
            entries = historyDatabase.loadRecent(500);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                AutoCloseableKt.closeFinally(historyDatabase, e);
            }
        }
        historyDatabase.close();
        // Start of the budget shared by the per-entry waits below; the first query still gets its
        // own full eight seconds.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(8L);
        WorkManager workManager = WorkManager.getInstance(this.activity);
        // A timeout or failed query leaves invokeSuspend through await, so no partial result is
        // returned.
        List<WorkInfo> list = await(workManager.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)), 8L, TimeUnit.SECONDS);
        ArrayList<WorkInfo> arrayList = new ArrayList<>();
        Iterator<WorkInfo> it = list.iterator();
        while (it.hasNext()) {
            WorkInfo next = it.next();
            if (!next.getState().isFinished()) {
                arrayList.add(next);
            }
        }
        // Builds (entry id, due) pairs from the first tag starting with "entry:" and the first
        // starting with "due:", taking the text after the first colon. Example: entry:42 with
        // due:9000 gives (42, 9000); entry:42 alone gives (42, 0); entry:abc fails toLongOrNull
        // and the job is skipped.
        ArrayList arrayList2 = new ArrayList();
        for (WorkInfo workStatus : arrayList) {
            Iterator it2 = workStatus.getTags().iterator();
            while (true) {
                if (it2.hasNext()) {
                    Object next2 = it2.next();
                    if (StringsKt.startsWith((String) next2, "entry:", false)) {
                        obj = next2;
                        break;
                    }
                } else {
                    obj = null;
                    break;
                }
            }
            String str = (String) obj;
            Long entryId = str != null ? StringsKt.toLongOrNull(StringsKt.substringAfter(str, ":", str)) : null;
            Iterator it3 = workStatus.getTags().iterator();
            while (true) {
                if (it3.hasNext()) {
                    Object next3 = it3.next();
                    if (StringsKt.startsWith((String) next3, "due:", false)) {
                        obj = next3;
                        break;
                    }
                } else {
                    obj = null;
                    break;
                }
            }
            String str2 = (String) obj;
            Long dueAt = str2 != null ? StringsKt.toLongOrNull(StringsKt.substringAfter(str2, ":", str2)) : null;
            long dueValue = dueAt != null ? dueAt.longValue() : 0L;
            Pair pair = entryId != null ? new Pair(new Long(entryId.longValue()), new Long(dueValue)) : null;
            if (pair != null) {
                arrayList2.add(pair);
            }
        }
        // When two jobs carry the same id, the pair added later wins; the LinkedHashMap copy is
        // mutable, so the fallback below can add to it.
        Map map = MapsKt.toMap(arrayList2);
        Map linkedHashMap = new LinkedHashMap(map);
        // The fallback scans the unfiltered list but acts only on the first unfinished job without
        // an entry tag; the break after the entry scan ends the outer loop.
        if (!list.isEmpty()) {
            for (WorkInfo workStatus2 : list) {
                if (!workStatus2.getState().isFinished()) {
                    Set set = workStatus2.getTags();
                    boolean hasEntryTag = false;
                    Iterator it4 = set.iterator();
                    while (it4.hasNext()) {
                        if (StringsKt.startsWith((String) it4.next(), "entry:", false)) {
                            hasEntryTag = true;
                            break;
                        }
                    }
                    if (hasEntryTag) {
                        continue;
                    }
                    // Unfinished untagged work: check each entry's own unique work once
                    ListIterator it5 = entries.listIterator(0);
                    while (it5.hasNext()) {
                        long entryKey = ((HistoryEntry) it5.next()).id;
                        if (!linkedHashMap.containsKey(new Long(entryKey))) {
                            String name = "history_" + entryKey;
                            // Once eight seconds have passed, the remaining time is zero or
                            // negative and Math.max raises it to one nanosecond, so the get times
                            // out unless the future is already complete.
                            Iterable statuses = (Iterable) await(workManager.getWorkInfosForUniqueWork(name), Math.max(1L, deadline - System.nanoTime()), TimeUnit.NANOSECONDS);
                            // An entry is marked due 0 as soon as one of its records is
                            // unfinished; entries with no records or only finished ones stay out
                            // of the map.
                            if (!(statuses instanceof Collection) || !((Collection) statuses).isEmpty()) {
                                for (Object status : statuses) {
                                    if (!((WorkInfo) status).getState().isFinished()) {
                                        // Still pending work means the entry is due now
                                        linkedHashMap.put(new Long(entryKey), new Long(0L));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
        // The map may hold ids that are not in the list, since tagged jobs are never matched
        // against the loaded entries.
        return new Pair(entries, linkedHashMap);
    }

    // Waits for a future without declaring its checked exceptions: a timeout or a failed query is
    // rethrown unchanged, as the blocking get would.
    @SuppressWarnings("unchecked")
    private static <V, T extends Throwable> V await(java.util.concurrent.Future<V> future, long timeout, TimeUnit unit) throws T {
        try {
            return future.get(timeout, unit);
        } catch (Exception e) {
            throw (T) e;
        }
    }
}
