package app.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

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
    private final ComponentName receiver = new ComponentName(context, RescheduleReceiver.class);

    private int state() {
        return context.getPackageManager().getComponentEnabledSetting(receiver);
    }

    /** Each call enables or disables the receiver as its flag says. */
    @Test
    public void invokeSwitchesTheRescheduleReceiver() {
        RescheduleReceiverToggle toggle = new RescheduleReceiverToggle(context, null);
        assertSame(Unit.INSTANCE, toggle.invoke(true, null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state());
        toggle.invoke(false, null);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state());
    }

    /** A failed result is thrown before the receiver is touched. */
    @Test
    public void aFailedResultLeavesTheReceiverAlone() {
        IOException cause = new IOException();
        RescheduleReceiverToggle toggle = (RescheduleReceiverToggle) new RescheduleReceiverToggle(context, null).create(true, null);
        assertSame(cause, assertThrows(IOException.class, () -> toggle.invokeSuspend(ResultKt.createFailure(cause))));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state());
    }
}
