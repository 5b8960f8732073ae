package app.work;

import java.util.concurrent.ExecutionException;

/** Passes the outcome of a finished future on to a waiting continuation. */
public final class FutureCallbackRunnable implements Runnable {
    public final int kind;
    public final q1.a_2 future;
    public final p2.f_2 completer;

    public FutureCallbackRunnable(q1.a_2 future, p2.f_2 completer, int kind) {
        this.kind = kind;
        this.future = future;
        this.completer = completer;
    }

    /**
     * Cancellation is checked before any read, so a cancelled future only produces n(null) and is
     * never read. Otherwise the value goes to c, and an ExecutionException's cause goes to c
     * wrapped by F2.l_2.k.
     */
    @Override
    public final void run() {
        int i = this.kind;
        p2.f_2 continuation = this.completer;
        q1.a_2 source = this.future;
        // Kind 0 reads through WorkerWrapperKt.getUninterruptibly; every other kind reads through
        // v.h_2.f.
        switch (i) {
            case 0:
                if (source.isCancelled()) {
                    continuation.n(null);
                    break;
                } else {
                    try {
                        // keeps the checked catch below legal
                        if (false) {
                            throw (ExecutionException) null;
                        }
                        continuation.c(WorkerWrapperKt.getUninterruptibly(source));
                        break;
                    } catch (ExecutionException e) {
                        Throwable wrapped = e.getCause();
                        h2.g_2.b(wrapped);
                        continuation.c(F2.l_2.k(wrapped));
                        break;
                    }
                }
            default:
                if (source.isCancelled()) {
                    continuation.n(null);
                    break;
                } else {
                    try {
                        // keeps the checked catch below legal
                        if (false) {
                            throw (ExecutionException) null;
                        }
                        continuation.c(v.h_2.f(source));
                        break;
                    } catch (ExecutionException e) {
                        Throwable wrapped = e.getCause();
                        // A missing cause is never passed on: here T1.b_2 is thrown, while kind 0
                        // checks it through h2.g_2.b.
                        if (wrapped == null) {
                            T1.b_2 exception = new T1.b_2();
                            String name = h2.g_2.class.getName();
                            h2.g_2.h(exception, name);
                            throw exception;
                        }
                        continuation.c(F2.l_2.k(wrapped));
                        break;
                    }
                }
        }
    }
}
