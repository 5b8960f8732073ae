/*
 * Turns a ListenableFuture into a suspending result. awaitWorkResult returns the value at once
 * when the future is done; otherwise it suspends on a cancellable continuation that a
 * FutureCallbackRunnable resumes, and cancelling that continuation stops the worker and cancels
 * the future through CancellationHandler. getUninterruptibly waits through interrupts and then
 * restores the interrupt flag.
 */
package app.work;

import androidx.work.ListenableWorker;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public abstract class WorkerWrapperKt {
    public static final String TAG;

    static {
        String tag;
        tag = androidx.work.Logger.tagWithPrefix("WorkerWrapper");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tag, "tagWithPrefix(\"WorkerWrapper\")");
        TAG = tag;
    }

    public static final Object awaitWorkResult(com.google.common.util.concurrent.ListenableFuture future, ListenableWorker worker, kotlin.coroutines.Continuation completion) {
        try {
            // Only an already finished future is read here, so getUninterruptibly does not block
            // on this path.
            if (future.isDone()) {
                return getUninterruptibly(future);
            }
        } catch (Exception e) {
            // A failed future reports the original failure, not the wrapper.
            if (e instanceof ExecutionException) {
                Throwable cause = e.getCause();
                // An ExecutionException without a cause fails this null check instead of being
                // unwrapped.
                kotlin.jvm.internal.Intrinsics.checkNotNull(cause);
                throw sneakyThrow(cause);
            }
            throw e;
        }
        kotlinx.coroutines.CancellableContinuationImpl continuation = new kotlinx.coroutines.CancellableContinuationImpl(kotlin.coroutines.intrinsics.IntrinsicsKt.intercepted(completion), 1);
        continuation.initCancellability();
        // DirectExecutor runs the listener on the thread that completes the future.
        future.addListener(new FutureCallbackRunnable(future, continuation, 0), androidx.work.DirectExecutor.INSTANCE);
        continuation.invokeOnCancellation(new CancellationHandler(worker, 0, future));
        // getResult returns the suspension marker, unless the continuation has already finished
        // and its value can be returned directly.
        return continuation.getResult();
    }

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
                // An interrupt is remembered and get is called again, so the wait goes on.
                // Example: one interrupt followed by a value still returns the value, with the
                // thread's interrupt flag set again.
                interrupted = true;
            } catch (Throwable e) {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                // Other failures, such as ExecutionException, propagate unchanged after the
                // interrupt flag is restored.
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
