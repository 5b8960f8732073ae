package app.work;

import android.content.Context;

import androidx.work.impl.background.systemalarm.RescheduleReceiver;

/** Coroutine step that enables or disables the RescheduleReceiver component. */
public final class RescheduleReceiverToggle extends Z1.g_2 implements g2.p_2 {
    public boolean enabled;
    public final Context context;

    public RescheduleReceiverToggle(Context context, X1.d_2 completion) {
        super(2, completion);
        this.context = context;
    }

    /**
     * Unboxes the flag, builds a fresh copy bound to p2 and runs it at once, then returns the unit
     * result.
     */
    @Override
    public final Object d(Object p1, Object p2) {
        boolean updated = ((Boolean) p1).booleanValue();
        RescheduleReceiverToggle completion = (RescheduleReceiverToggle) e((X1.d_2) p2, Boolean.valueOf(updated));
        T1.i result = T1.i.a;
        completion.k(result);
        return result;
    }

    /**
     * A new instance per call keeps each flag separate from this one's.
     */
    @Override
    public final X1.d_2 e(X1.d_2 completion, Object value) {
        RescheduleReceiverToggle copy = new RescheduleReceiverToggle(this.context, completion);
        boolean updated = ((Boolean) value).booleanValue();
        copy.enabled = updated;
        return copy;
    }

    /**
     * F2.l_2.O(result) runs before the component state is changed.
     */
    @Override
    public final Object k(Object result) {
        F2.l_2.O(result);
        boolean flag = this.enabled;
        Context ctx = this.context;
        Class<?> type = RescheduleReceiver.class;
        K0.h_2.a(ctx, type, flag);
        return T1.i.a;
    }
}
