package app.work;

import androidx.work.Worker;

/**
 * kind picks the branch in h: 0 passes a cancellation on to a worker and its future, and any other
 * value unposts payload through removeCallbacks.
 */
public final class CancellationHandler extends h2.h_2 implements g2.l_2 {
    public final int kind;
    public final Object payload;
    public final Object target;

    public CancellationHandler(Object target, int kind, Object payload) {
        super(1);
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // g2.l_2
    public final Object h(Object obj) {
        switch (kind) {
            case 0: {
                Throwable cause = (Throwable) obj;
                // Only a WorkCancellationException carries a reason, and compareAndSet stores it
                // only while the field still holds -256, so a reason already recorded is kept.
                if (cause instanceof WorkCancellationException) {
                    int reason = ((WorkCancellationException) cause).reason;
                    ((Worker) target).c.compareAndSet(-256, reason);
                }
                ((q1.a_2) payload).cancel(false);
                return T1.i.a;
            }
            default: {
                Throwable cause = (Throwable) obj;
                ((q2.c_2) target).d.removeCallbacks((Runnable) payload);
                return T1.i.a;
            }
        }
    }
}
