/*
 * Wraps a non-null WorkGenerationalId, and construction with null fails the parameter check.
 */
package app.work;

public final class WorkIdHolder {
    public final androidx.work.impl.model.WorkGenerationalId workId;

    public WorkIdHolder(androidx.work.impl.model.WorkGenerationalId id) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        this.workId = id;
    }
}
