/*
 * Two volatile statics shared by every screen, so writes from one thread are seen by the others
 * without locking.
 */
package app.security;

/** Process-wide PIN state: whether the app is unlocked, and when it went to the background (0 = no timer). */
public final class PinSession {
    public static volatile boolean unlocked;
    public static volatile long lockTimestamp;

    private PinSession() {
    }
}
