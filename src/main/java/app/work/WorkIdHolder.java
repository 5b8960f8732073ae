package app.work;

public final class WorkIdHolder {
    public final J0.j workId;

    /**
     * Keeps the given id in a final field that is never replaced after construction.
     */
    public WorkIdHolder(J0.j id) {
        h2.g_2.e(id, "id");
        this.workId = id;
    }
}
