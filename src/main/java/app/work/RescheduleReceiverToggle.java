/*
 * Switches the RescheduleReceiver component on or off as a Kotlin suspend lambda that takes a
 * Boolean. invoke creates a fresh instance carrying the flag and the same context, then runs that
 * instance's body at once with Unit as its result, so each call works on its own copy. The body
 * stops on a failed result before it touches the package manager.
 */
package app.work;

import android.content.Context;

import androidx.work.impl.background.systemalarm.RescheduleReceiver;

/** Coroutine step that enables or disables the RescheduleReceiver component. */
public final class RescheduleReceiverToggle extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    /**
     * Set by create from the Boolean argument; an instance made only through the constructor keeps
     * the default false.
     */
    public boolean enabled;
    public final Context context;

    public RescheduleReceiverToggle(Context context, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.context = context;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        boolean updated = ((Boolean) p1).booleanValue();
        RescheduleReceiverToggle completion = (RescheduleReceiverToggle) create(Boolean.valueOf(updated), (kotlin.coroutines.Continuation) p2);
        kotlin.Unit result = kotlin.Unit.INSTANCE;
        // Runs the copy's body directly with Unit, so throwOnFailure passes and the component
        // state changes before invoke returns.
        completion.invokeSuspend(result);
        return result;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        RescheduleReceiverToggle copy = new RescheduleReceiverToggle(this.context, completion);
        boolean updated = ((Boolean) value).booleanValue();
        copy.enabled = updated;
        return copy;
    }

    /**
     * ResultKt.throwOnFailure(result) runs before the component state is changed.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
        boolean flag = this.enabled;
        Context ctx = this.context;
        Class<?> type = RescheduleReceiver.class;
        androidx.work.impl.utils.PackageManagerHelper.setComponentEnabled(ctx, type, flag);
        return kotlin.Unit.INSTANCE;
    }
}
