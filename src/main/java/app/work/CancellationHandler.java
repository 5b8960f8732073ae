/*
 * A one-argument callback that receives a Throwable. awaitWorkResult registers kind 0, holding a
 * worker and its future, as the cancellation handler of its continuation.
 */
package app.work;

import androidx.work.ListenableWorker;

/**
 * kind picks the branch in invoke: 0 passes a cancellation on to a worker and its future, and any other
 * value unposts payload through removeCallbacks.
 */
public final class CancellationHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object payload;
    public final Object target;

    public CancellationHandler(Object target, int kind, Object payload) {
        // super(1) gives the lambda an arity of one, matching Function1.
        super(1);
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                Throwable cause = (Throwable) obj;
                // Only a WorkCancellationException carries a stop reason, so other causes skip
                // worker.stop, but the future is still cancelled without interrupting.
                if (cause instanceof WorkCancellationException) {
                    int reason = ((WorkCancellationException) cause).reason;
                    ((ListenableWorker) target).stop(reason);
                }
                ((com.google.common.util.concurrent.ListenableFuture) payload).cancel(false);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                Throwable cause = (Throwable) obj;
                ((android.os.Handler) target).removeCallbacks((Runnable) payload);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
