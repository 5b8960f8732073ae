package app.work;

import java.util.concurrent.ExecutionException;

/** Passes the outcome of a finished future on to a waiting continuation. */
public final class FutureCallbackRunnable implements Runnable {
    public final int kind;
    public final com.google.common.util.concurrent.ListenableFuture future;
    public final kotlinx.coroutines.CancellableContinuationImpl completer;

    public FutureCallbackRunnable(com.google.common.util.concurrent.ListenableFuture future, kotlinx.coroutines.CancellableContinuationImpl completer, int kind) {
        this.kind = kind;
        this.future = future;
        this.completer = completer;
    }

    /**
     * Cancellation is checked before any read, so a cancelled future only produces cancel(null) and is
     * never read. Otherwise the continuation resumes with the value, or with an ExecutionException's cause
     * wrapped by ResultKt.createFailure.
     */
    @Override
    public final void run() {
        int i = this.kind;
        kotlinx.coroutines.CancellableContinuationImpl continuation = this.completer;
        com.google.common.util.concurrent.ListenableFuture source = this.future;
        // Kind 0 reads through WorkerWrapperKt.getUninterruptibly; every other kind reads through
        // it too.
        switch (i) {
            case 0:
                if (source.isCancelled()) {
                    continuation.cancel(null);
                    break;
                } else {
                    try {
                        // keeps the checked catch below legal
                        if (false) {
                            throw (ExecutionException) null;
                        }
                        continuation.resumeWith(WorkerWrapperKt.getUninterruptibly(source));
                        break;
                    } catch (ExecutionException e) {
                        Throwable wrapped = e.getCause();
                        kotlin.jvm.internal.Intrinsics.checkNotNull(wrapped);
                        continuation.resumeWith(kotlin.ResultKt.createFailure(wrapped));
                        break;
                    }
                }
            default:
                if (source.isCancelled()) {
                    continuation.cancel(null);
                    break;
                } else {
                    try {
                        // keeps the checked catch below legal
                        if (false) {
                            throw (ExecutionException) null;
                        }
                        continuation.resumeWith(WorkerWrapperKt.getUninterruptibly(source));
                        break;
                    } catch (ExecutionException e) {
                        Throwable wrapped = e.getCause();
                        // A missing cause is never passed on: here Intrinsics.throwNpe throws, while kind 0
                        // checks it through Intrinsics.checkNotNull.
                        if (wrapped == null) {
                            kotlin.KotlinNullPointerException exception = new kotlin.KotlinNullPointerException();
                            String name = kotlin.jvm.internal.Intrinsics.class.getName();
                            kotlin.jvm.internal.Intrinsics.throwNpe();
                            throw exception;
                        }
                        continuation.resumeWith(kotlin.ResultKt.createFailure(wrapped));
                        break;
                    }
                }
        }
    }
}
