/*
 * Immutable row of the history table as loadRecent builds it: the row id, then app, title, text
 * and time as add stored them.
 */
package app.device;

/** One forwarded notification in the history store. */
public final class HistoryEntry {
    public final long id;
    public final String app;
    public final String title;
    public final String text;
    public final long time;

    public HistoryEntry(long id, String app, String title, String text, long time) {
        this.id = id;
        this.app = app;
        this.title = title;
        this.text = text;
        this.time = time;
    }
}
