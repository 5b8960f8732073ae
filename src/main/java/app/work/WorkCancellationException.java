/*
 * A CancellationException that carries an integer reason code given at construction.
 */
package app.work;

import java.util.concurrent.CancellationException;

/** Thrown when work is cancelled. */
public final class WorkCancellationException extends CancellationException {
    public final int reason;

    public WorkCancellationException(int reason) {
        this.reason = reason;
    }
}
