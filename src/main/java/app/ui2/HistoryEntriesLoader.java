package app.ui2;

import androidx.work.impl.WorkDatabase;

import app.base.BaseFunctions;
import app.collect.MapFunctions;
import app.common.TaskExecutor;
import app.continuation.ContinuationHandle;
import app.core.UnitValue;
import app.core.ValuePair;
import app.coroutines.SuspendBlock;
import app.device.HistoryDatabase;
import app.device.HistoryEntry;
import app.functions.BinaryFunction;
import app.listbuilder.BuiltList;
import app.scope.TaskScope;
import app.support.ResultChecks;
import app.text.TextNumbers;
import app.text.TextPrefix;
import app.text.TextSplit;
import app.work.WorkRuntime;
import app.workinfo.CommonFunctions;
import app.workinfo.FutureResolver;
import app.workinfo.WorkStatus;
import app.workquery.DatabaseQuery;
import app.workutils.NamedWorkInfoLoader;
import app.workutils.SerialExecutor;
import app.workutils.WorkInfoLoader;

import com.google.crypto.tink.shaded.protobuf.i0_2;
import com.garsarex.forwarder.HistoryActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Two-argument suspend block. It loads up to 500 recent history entries and pairs them with a map
 * from entry id to due time, built from unfinished background work.
 */
public final class HistoryEntriesLoader extends SuspendBlock implements BinaryFunction {
    public final HistoryActivity activity;

    public HistoryEntriesLoader(HistoryActivity historyActivity, ContinuationHandle continuation) {
        super(2, continuation);
        this.activity = historyActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((HistoryEntriesLoader) create((ContinuationHandle) obj2, (TaskScope) obj)).runBody(UnitValue.INSTANCE);
    }

    @Override
    public final ContinuationHandle create(ContinuationHandle continuation, Object obj) {
        return new HistoryEntriesLoader(this.activity, continuation);
    }

    @Override
    public final Object runBody(Object obj) {
        // A failed resume result is rethrown here, before any database work starts.
        ResultChecks.throwOnFailure(obj);
        HistoryDatabase historyDatabase = new HistoryDatabase(this.activity);
        BuiltList entries;
        try {
            // If loading throws, the exception still propagates, and the close call below runs
            // only on the normal path.
            entries = historyDatabase.loadRecent(500);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                i0_2.d(historyDatabase, e);
            }
        }
        historyDatabase.close();
        // One 8-second budget, shared by every per-entry lookup in the fallback below.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(8L);
        WorkRuntime workRuntime = WorkRuntime.getInstance(this.activity);
        WorkDatabase database = workRuntime.database;
        TaskExecutor executor = workRuntime.executor;
        WorkInfoLoader loader = new WorkInfoLoader(1, 0);
        SerialExecutor serialExecutor = (SerialExecutor) executor.serialExecutor;
        DatabaseQuery query = new DatabaseQuery(loader, database);
        // Blocks this thread for up to 8 seconds. A slower query surfaces as a TimeoutException
        // instead of a list.
        List<WorkStatus> list = (List<WorkStatus>) BaseFunctions.toFuture(new FutureResolver(serialExecutor, "loadStatusFuture", query)).future.get(8L, TimeUnit.SECONDS);
        ArrayList<WorkStatus> arrayList = new ArrayList<>();
        Iterator<WorkStatus> it = list.iterator();
        while (it.hasNext()) {
            WorkStatus next = it.next();
            // Finished work is ignored, so only pending jobs contribute due times.
            if (!CommonFunctions.isFinished(next.state)) {
                arrayList.add(next);
            }
        }
        ArrayList arrayList2 = new ArrayList();
        for (WorkStatus workStatus : arrayList) {
            Iterator it2 = workStatus.tags.iterator();
            while (true) {
                if (it2.hasNext()) {
                    Object next2 = it2.next();
                    if (TextPrefix.startsWith((String) next2, "entry:", false)) {
                        obj = next2;
                        break;
                    }
                } else {
                    obj = null;
                    break;
                }
            }
            String str = (String) obj;
            // Takes the text after the first colon, so "entry:42" gives 42. An unparsable id
            // yields null and the job is skipped.
            Long entryId = str != null ? TextNumbers.toLongOrNull(TextSplit.substringAfter(str, ":")) : null;
            Iterator it3 = workStatus.tags.iterator();
            while (true) {
                if (it3.hasNext()) {
                    Object next3 = it3.next();
                    if (TextPrefix.startsWith((String) next3, "due:", false)) {
                        obj = next3;
                        break;
                    }
                } else {
                    obj = null;
                    break;
                }
            }
            String str2 = (String) obj;
            Long dueAt = str2 != null ? TextNumbers.toLongOrNull(TextSplit.substringAfter(str2, ":")) : null;
            // A missing or unparsable "due:" tag counts as due at 0.
            long dueValue = dueAt != null ? dueAt.longValue() : 0L;
            ValuePair pair = entryId != null ? new ValuePair(new Long(entryId.longValue()), new Long(dueValue)) : null;
            if (pair != null) {
                arrayList2.add(pair);
            }
        }
        Map map = MapFunctions.toMap(arrayList2);
        // Mutable copy, so the fallback can add entries that have no tagged job.
        Map linkedHashMap = new LinkedHashMap(map);
        if (!list.isEmpty()) {
            for (WorkStatus workStatus2 : list) {
                if (!CommonFunctions.isFinished(workStatus2.state)) {
                    HashSet set = workStatus2.tags;
                    boolean hasEntryTag = false;
                    Iterator it4 = set.iterator();
                    while (it4.hasNext()) {
                        if (TextPrefix.startsWith((String) it4.next(), "entry:", false)) {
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
                        // Entries that already have a due time from a tag are not queried again.
                        if (!linkedHashMap.containsKey(new Long(entryKey))) {
                            WorkRuntime workRuntime2 = WorkRuntime.getInstance(this.activity);
                            String name = "history_" + entryKey;
                            WorkDatabase database2 = workRuntime2.database;
                            TaskExecutor executor2 = workRuntime2.executor;
                            NamedWorkInfoLoader namedLoader = new NamedWorkInfoLoader(name, 0);
                            SerialExecutor serialExecutor2 = (SerialExecutor) executor2.serialExecutor;
                            DatabaseQuery namedQuery = new DatabaseQuery(namedLoader, database2);
                            // Waits only for what remains of the shared budget, and never less
                            // than 1 ns. Once the deadline has passed, each further lookup gets 1
                            // ns and throws unless its result is already done.
                            Iterable statuses = (Iterable) BaseFunctions.toFuture(new FutureResolver(serialExecutor2, "loadStatusFuture", namedQuery)).future.get(Math.max(1L, deadline - System.nanoTime()), TimeUnit.NANOSECONDS);
                            if (!(statuses instanceof Collection) || !((Collection) statuses).isEmpty()) {
                                for (Object status : statuses) {
                                    if (!CommonFunctions.isFinished(((WorkStatus) status).state)) {
                                        // Still pending work means the entry is due now
                                        linkedHashMap.put(new Long(entryKey), new Long(0L));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Leaving the outer loop here means the per-entry lookups run at most once,
                    // however many untagged jobs exist.
                    break;
                }
            }
        }
        // The map keeps its copied order and adds fallback entries after the tagged ones.
        return new ValuePair(entries, linkedHashMap);
    }
}
