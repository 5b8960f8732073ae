/*
 * Tests the bridge between ListenableFuture and coroutines. getUninterruptibly blocks through
 * interrupts, and awaitWorkResult either returns a done future's result or suspends a Caller
 * continuation. FutureCallbackRunnable forwards a finished future's outcome into a cancellable
 * continuation, and CancellationHandler reacts when a wait is cancelled. Caller plays the
 * suspended coroutine and records what it is resumed with, and outcome turns that record back into
 * a value or the thrown failure.
 */
package app.work;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.work.*;
import com.google.common.util.concurrent.ListenableFuture;
import java.io.IOException;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import kotlin.ResultKt;
import kotlin.coroutines.*;
import kotlinx.coroutines.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WorkerWrapperKt, and the FutureCallbackRunnable and CancellationHandler it wires up. */
@RunWith(RobolectricTestRunner.class)
public class WorkerWrapperKtTest {
    /** The waiting caller: keeps what it is resumed with. */
    static final class Caller implements Continuation<Object> {
        /**
         * The context handed to the code under test; a Job here lets the test cancel the wait.
         */
        final CoroutineContext context;
        Object result;

        Caller(CoroutineContext context) { this.context = context; }

        @Override public CoroutineContext getContext() { return context; }

        /**
         * Kotlin passes either a value or a wrapped failure here, and outcome unwraps it.
         */
        @Override public void resumeWith(Object result) { this.result = result; }
    }

    private static ListenableWorker worker() {
        // Uses a direct executor and the empty coroutine context. startWork returns a future that
        // never completes, since only stop and cancellation are observed.
        return new ListenableWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, EmptyCoroutineContext.INSTANCE, null, null, null, null)) {
            @Override public ListenableFuture<Result> startWork() { return ResolvableFuture.create(); }
        };
    }

    private static ResolvableFuture<Object> future(Object value, boolean fails) {
        ResolvableFuture<Object> future = ResolvableFuture.create();
        // A null value with fails false leaves the future pending, which the tests use for
        // unfinished work.
        if (fails) future.setException((Throwable) value);
        else if (value != null) future.set(value);
        return future;
    }

    /** What the caller was resumed with: the value, or the failure. */
    private static Object outcome(Caller caller) {
        try {
            // throwOnFailure rethrows a stored failure; otherwise the result is the plain value.
            ResultKt.throwOnFailure(caller.result);
            return caller.result;
        } catch (Throwable t) {
            return t;
        }
    }

    /** An interrupt is retried and the flag set again afterwards, on success and on failure. */
    @Test
    public void getUninterruptiblyWaitsThroughInterruptsAndKeepsTheFlag() throws Exception {
        // The interrupt is set before the call, so getUninterruptibly must meet it while waiting,
        // keep waiting, and then restore it.
        Thread.currentThread().interrupt();
        assertEquals("v", WorkerWrapperKt.getUninterruptibly(future("v", false)));
        // Thread.interrupted both checks and clears the flag, readying the next case.
        assertTrue(Thread.interrupted());
        Thread.currentThread().interrupt();
        IOException cause = new IOException();
        // A failed future surfaces as an ExecutionException carrying the original cause, and the
        // interrupt is still restored.
        assertSame(cause, assertThrows(ExecutionException.class, () -> WorkerWrapperKt.getUninterruptibly(future(cause, true))).getCause());
        assertTrue(Thread.interrupted());
        assertEquals("w", WorkerWrapperKt.getUninterruptibly(future("w", false)));
        // Without an earlier interrupt, none is set afterwards.
        assertFalse(Thread.interrupted());
    }

    /** A done future answers at once, with its value or its own cause; a pending one suspends the caller until it completes or is cancelled. */
    @Test
    public void awaitWorkResultAnswersAtOnceOrResumesTheCaller() throws Exception {
        // A job with no parent becomes the caller's context, so cancelling it cancels the wait.
        CompletableJob job = JobKt.Job(null);
        Caller caller = new Caller(job);
        ListenableWorker worker = worker();
        assertEquals("v", WorkerWrapperKt.awaitWorkResult(future("v", false), worker, caller));
        IOException cause = new IOException();
        // For a failed done future, the cause itself is thrown, without the ExecutionException
        // around it, and the caller is never resumed.
        assertSame(cause, assertThrows(IOException.class, () -> WorkerWrapperKt.awaitWorkResult(future(cause, true), worker, caller)));
        assertNull(caller.result);
        ResolvableFuture<Object> value = future(null, false), pending = future(null, false);
        // A pending future returns the suspension marker, and completing it later resumes the
        // caller with the value.
        assertSame(kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED(), WorkerWrapperKt.awaitWorkResult(value, worker, caller));
        value.set("v");
        assertEquals("v", caller.result);
        // Cancelling the waiting coroutine stops the worker with the reason given and cancels the future.
        WorkerWrapperKt.awaitWorkResult(pending, worker, caller);
        // WorkCancellationException carries a stop reason, which reaches the worker.
        job.cancel(new WorkCancellationException(WorkInfo.STOP_REASON_CONSTRAINT_CHARGING));
        assertEquals(WorkInfo.STOP_REASON_CONSTRAINT_CHARGING, worker.getStopReason());
        assertTrue(pending.isCancelled());
        // The caller ends up resumed with a CancellationException as its failure.
        assertTrue(outcome(caller) instanceof CancellationException);
    }

    private static Object complete(ListenableFuture<?> future, int kind) {
        Caller caller = new Caller(EmptyCoroutineContext.INSTANCE);
        CancellableContinuationImpl<Object> continuation = new CancellableContinuationImpl<>(caller, 1);
        // initCancellability must come before getResult, so the continuation is bound to its
        // context before it suspends.
        continuation.initCancellability();
        continuation.getResult(); // suspends, so the outcome goes on to the caller
        // The runnable reads the already finished future and resumes the continuation, which
        // passes the outcome on to the caller.
        new FutureCallbackRunnable(future, continuation, kind).run();
        return outcome(caller);
    }

    /** Both kinds pass on the value, the failure's cause, or a cancellation. */
    @Test
    public void futureCallbackPassesOnValueCauseOrCancellation() {
        IOException cause = new IOException();
        ResolvableFuture<Object> cancelled = future(null, false);
        // Cancelled once up front and reused for both kinds.
        cancelled.cancel(false);
        for (int kind : new int[] {0, 1}) {
            assertEquals("v", complete(future("v", false), kind));
            // The failure's cause itself arrives, not an ExecutionException around it.
            assertSame(cause, complete(future(cause, true), kind));
            assertTrue(complete(cancelled, kind) instanceof CancellationException);
        }
    }

    /** Kind 0 cancels the future on any cause but stops the worker only with a reason; other kinds unpost their runnable. */
    @Test
    public void cancellationHandlerStopsTheWorkerOrUnpostsTheRunnable() {
        ListenableWorker worker = worker();
        ResolvableFuture<Object> future = future(null, false);
        // A plain CancellationException carries no stop reason, so the future is cancelled but the
        // worker is not stopped.
        new CancellationHandler(worker, 0, future).invoke(new CancellationException());
        assertTrue(future.isCancelled());
        assertFalse(worker.isStopped());
        Handler handler = new Handler(Looper.getMainLooper());
        boolean[] ran = {false};
        Runnable runnable = () -> ran[0] = true;
        handler.postDelayed(runnable, 1000);
        // Kind 1 removes the posted runnable from its handler, and a null cause is accepted.
        new CancellationHandler(handler, 1, runnable).invoke(null);
        // Running the main looper two seconds, past the one-second delay, shows the runnable was
        // removed and not merely not yet due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ran[0]);
    }
}
