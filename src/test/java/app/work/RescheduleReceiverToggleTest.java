/*
 * Drives RescheduleReceiverToggle and, after each call, reads back the package manager's enabled
 * setting for WorkManager's RescheduleReceiver. create builds a new instance bound to a flag and
 * invokeSuspend runs it, while invoke does both and returns Unit.
 */
package app.work;

import static org.junit.Assert.*;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.work.impl.background.systemalarm.RescheduleReceiver;
import java.io.IOException;
import kotlin.ResultKt;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RescheduleReceiverToggleTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private int state() {
        // Reads the component state for RescheduleReceiver in this app, which is DEFAULT before
        // any call.
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, RescheduleReceiver.class));
    }

    /** A failed result is thrown before the receiver is touched; each call enables or disables it as its flag says. */
    @Test
    public void invokeSwitchesTheRescheduleReceiver() {
        RescheduleReceiverToggle toggle = new RescheduleReceiverToggle(context, null);
        IOException cause = new IOException();
        RescheduleReceiverToggle copy = (RescheduleReceiverToggle) toggle.create(true, null);
        // A failure passed in as the previous result is rethrown as the same exception object, so
        // the flag is never applied.
        assertSame(cause, assertThrows(IOException.class, () -> copy.invokeSuspend(ResultKt.createFailure(cause))));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state());
        // invoke with true creates and runs the body in one step and returns Unit.
        assertSame(Unit.INSTANCE, toggle.invoke(true, null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state());
        toggle.invoke(false, null);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state());
    }
}
