/*
 * Reads a work spec's tags into the caller's list and returns the work spec itself from the same
 * database.
 */
package app.work;

import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class PendingIdsCallable implements Callable {
    public final WorkDatabase owner;
    public final ArrayList ids;
    public final String workSpecId;

    public PendingIdsCallable(WorkDatabase owner, ArrayList ids, String workSpecId) {
        this.owner = owner;
        this.ids = ids;
        this.workSpecId = workSpecId;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        androidx.work.impl.model.WorkTagDao dao = owner.workTagDao();
        String str = workSpecId;
        java.util.List found = dao.getTagsForWorkSpecId(str);
        // Tags are appended to ids, a list the caller owns, so repeated calls sharing it
        // accumulate them. The value returned is the WorkSpec, not the tags.
        ids.addAll(found);
        return owner.workSpecDao().getWorkSpec(str);
    }
}
