package app.work;

import androidx.work.Worker;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public abstract class WorkerWrapperKt {
    public static final String TAG;

    static {
        String tag;
        tag = A0.w_2.f("WorkerWrapper");
        h2.g_2.d(tag, "tagWithPrefix(\"WorkerWrapper\")");
        TAG = tag;
    }

    /**
     * Returns straight away when the future is already done. Otherwise it suspends on a
     * continuation whose handler passes a cancellation reason to the worker and cancels the future
     * without interrupting it.
     */
    public static final Object awaitWorkResult(q1.a_2 future, Worker worker, Z1.g_2 completion) {
        try {
            if (future.isDone()) {
                return getUninterruptibly(future);
            }
        } catch (Exception e) {
            // A failed future reports the original failure, not the wrapper.
            if (e instanceof ExecutionException) {
                Throwable cause = e.getCause();
                h2.g_2.b(cause);
                throw sneakyThrow(cause);
            }
            throw e;
        }
        p2.f_2 continuation = new p2.f_2(1, F2.l_2.v(completion));
        continuation.r();
        future.a(new FutureCallbackRunnable(future, continuation, 0), A0.j.INSTANCE);
        continuation.t(new CancellationHandler(worker, 0, future));
        return continuation.q();
    }

    /**
     * Retries get() after every interrupt until the future completes. The interrupt flag is set
     * again before returning or throwing, so callers still see it.
     */
    public static final Object getUninterruptibly(Future future) {
        boolean interrupted = false;
        while (true) {
            try {
                Object result = future.get();
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                return result;
            } catch (InterruptedException e) {
                interrupted = true;
            } catch (Throwable e) {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                throw sneakyThrow(e);
            }
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
