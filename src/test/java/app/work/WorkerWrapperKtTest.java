package app.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import androidx.concurrent.futures.ResolvableFuture;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.JobKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WorkerWrapperKt, and the FutureCallbackRunnable and CancellationHandler it wires up. */
@RunWith(RobolectricTestRunner.class)
public class WorkerWrapperKtTest {
    private static final Object SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();

    /** The waiting caller: keeps what it is resumed with. */
    static final class Caller implements Continuation<Object> {
        final CoroutineContext context;
        Object result;
        int resumes;

        Caller(CoroutineContext context) {
            this.context = context;
        }

        @Override public CoroutineContext getContext() { return context; }

        @Override public void resumeWith(Object result) {
            this.result = result;
            resumes++;
        }

        Throwable failure() {
            try {
                ResultKt.throwOnFailure(result);
                return null;
            } catch (Throwable t) {
                return t;
            }
        }
    }

    /** A future whose get() returns or throws each step in turn. */
    static final class Steps extends FutureTask<Object> {
        final Iterator<Object> steps;

        Steps(Object... steps) {
            super(() -> null);
            this.steps = Arrays.asList(steps).iterator();
        }

        @Override public Object get() throws InterruptedException, ExecutionException {
            Object step = steps.next();
            if (step instanceof InterruptedException) throw (InterruptedException) step;
            if (step instanceof ExecutionException) throw (ExecutionException) step;
            return step;
        }
    }

    private static ListenableWorker worker() {
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, EmptyCoroutineContext.INSTANCE,
                null, null, null, null);
        return new ListenableWorker(RuntimeEnvironment.getApplication(), params) {
            @Override public ListenableFuture<Result> startWork() {
                return ResolvableFuture.create();
            }
        };
    }

    private static ResolvableFuture<Object> failed(Throwable cause) {
        ResolvableFuture<Object> future = ResolvableFuture.create();
        future.setException(cause);
        return future;
    }

    /** Interrupts are retried and the flag is set again afterwards, on success and on failure. */
    @Test
    public void getUninterruptiblyWaitsThroughInterruptsAndKeepsTheFlag() throws Exception {
        assertEquals("v", WorkerWrapperKt.getUninterruptibly(new Steps(new InterruptedException(), new InterruptedException(), "v")));
        assertTrue(Thread.interrupted());
        ExecutionException failure = new ExecutionException(new IOException());
        assertSame(failure, assertThrows(ExecutionException.class,
                () -> WorkerWrapperKt.getUninterruptibly(new Steps(new InterruptedException(), failure))));
        assertTrue(Thread.interrupted());
        assertEquals("w", WorkerWrapperKt.getUninterruptibly(new Steps("w")));
        assertFalse(Thread.interrupted());
    }

    /** A done future gives its value, or throws its own cause, without suspending. */
    @Test
    public void awaitWorkResultOfADoneFutureAnswersAtOnce() throws Exception {
        ResolvableFuture<Object> done = ResolvableFuture.create();
        done.set("v");
        Caller caller = new Caller(EmptyCoroutineContext.INSTANCE);
        assertEquals("v", WorkerWrapperKt.awaitWorkResult(done, worker(), caller));
        IOException cause = new IOException();
        assertSame(cause, assertThrows(IOException.class, () -> WorkerWrapperKt.awaitWorkResult(failed(cause), worker(), caller)));
        assertEquals(0, caller.resumes);
    }

    /** A pending future suspends the caller, which is resumed when the future completes. */
    @Test
    public void awaitWorkResultResumesTheCallerWhenTheFutureCompletes() {
        ResolvableFuture<Object> value = ResolvableFuture.create();
        Caller caller = new Caller(EmptyCoroutineContext.INSTANCE);
        assertSame(SUSPENDED, WorkerWrapperKt.awaitWorkResult(value, worker(), caller));
        value.set("v");
        assertEquals("v", caller.result);
    }

    /** Cancelling the waiting coroutine stops the worker with the reason given and cancels the future. */
    @Test
    public void awaitWorkResultPassesACancellationOnToTheWorkerAndFuture() {
        CompletableJob job = JobKt.Job(null);
        ResolvableFuture<Object> future = ResolvableFuture.create();
        ListenableWorker worker = worker();
        Caller caller = new Caller(job);
        WorkerWrapperKt.awaitWorkResult(future, worker, caller);
        job.cancel(new WorkCancellationException(WorkInfo.STOP_REASON_CONSTRAINT_CHARGING));
        assertEquals(WorkInfo.STOP_REASON_CONSTRAINT_CHARGING, worker.getStopReason());
        assertTrue(future.isCancelled());
        assertTrue(caller.failure() instanceof CancellationException);
    }

    /** Runs the runnable of a kind for the future into a suspended continuation; returns its caller. */
    private static Caller complete(ListenableFuture<?> future, int kind) {
        Caller caller = new Caller(EmptyCoroutineContext.INSTANCE);
        CancellableContinuationImpl<Object> continuation = new CancellableContinuationImpl<>(caller, 1);
        continuation.initCancellability();
        assertSame(SUSPENDED, continuation.getResult());
        new FutureCallbackRunnable(future, continuation, kind).run();
        return caller;
    }

    /** Both kinds pass on the value, the failure's cause, or a cancellation. */
    @Test
    public void futureCallbackPassesOnValueCauseOrCancellation() {
        for (int kind : new int[] {0, 1}) {
            ResolvableFuture<Object> value = ResolvableFuture.create();
            value.set("v");
            assertEquals("v", complete(value, kind).result);
            IOException cause = new IOException();
            assertSame(cause, complete(failed(cause), kind).failure());
            ResolvableFuture<Object> cancelled = ResolvableFuture.create();
            cancelled.cancel(false);
            assertTrue(complete(cancelled, kind).failure() instanceof CancellationException);
        }
    }

    /** Kind 0 cancels the future on any cause but stops the worker only with a reason, keeping the first. */
    @Test
    public void cancellationHandlerStopsTheWorkerOnlyWithAReasonAndKeepsTheFirst() {
        ListenableWorker worker = worker();
        ResolvableFuture<Object> future = ResolvableFuture.create();
        CancellationHandler handler = new CancellationHandler(worker, 0, future);
        assertSame(Unit.INSTANCE, handler.invoke(new CancellationException()));
        assertTrue(future.isCancelled());
        assertFalse(worker.isStopped());
        handler.invoke(new WorkCancellationException(3));
        handler.invoke(new WorkCancellationException(5));
        assertEquals(3, worker.getStopReason());
    }

    /** Other kinds take the runnable off the handler before it runs. */
    @Test
    public void cancellationHandlerOfOtherKindsUnpostsItsRunnable() {
        Handler handler = new Handler(Looper.getMainLooper());
        boolean[] ran = {false};
        Runnable runnable = () -> ran[0] = true;
        handler.postDelayed(runnable, 1000);
        assertSame(Unit.INSTANCE, new CancellationHandler(handler, 1, runnable).invoke(null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ran[0]);
    }
}
