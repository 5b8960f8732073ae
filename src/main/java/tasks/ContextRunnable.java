/*
 * Runs one licence check on whatever thread executes it, then hands a single LicenseResult object
 * to every waiting listener. It shares LicenseClient's lock, its pendingListeners list and its
 * checkRunning flag. Under that lock the list is copied and cleared and the flag is reset
 * together, so a listener added afterwards waits for a new check instead of being lost. The
 * listeners themselves run later on the main looper, outside the lock.
 */
package tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.device.LicenseClient;
import app.device.LicenseResult;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A background job that needs only a context, chosen by type. Type 4 is the shared licence
 * check of LicenseClient.requestLicenseCheck: it runs the check, hands the result to every
 * listener queued meanwhile (on the main thread), and lets the next request start a new check.
 */
public final class ContextRunnable implements Runnable {
    public final Context context;
    public final int type;

    public ContextRunnable(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public void run() {
        // Only type 4 is handled; any other type fails when run.
        if (type != 4) {
            throw new IllegalStateException("Unknown ContextRunnable type " + type);
        }
        LicenseResult result;
        List<Function1<LicenseResult, Unit>> listeners;
        try {
            LicenseResult checked;
            try {
                checked = LicenseClient.INSTANCE.checkLicense(context);
            } catch (Exception e) {
                // The check itself failed (not the server): report a failure, never a licence.
                checked = new LicenseResult("check_failed", false);
            }
            result = checked;
        } finally {
            // Always done, or checkRunning would stay set and no check would ever run again.
            synchronized (LicenseClient.lock) {
                // The copy is taken under the lock, so the delivery loop below walks a list that
                // no other thread changes.
                @SuppressWarnings("unchecked")
                List<Function1<LicenseResult, Unit>> queued = new ArrayList<>(LicenseClient.pendingListeners);
                listeners = queued;
                LicenseClient.pendingListeners.clear();
                LicenseClient.checkRunning = false;
            }
        }
        final LicenseResult finalResult = result;
        // Posting to the main looper makes listeners run on the main thread even though the check
        // ran here, and all of them receive the same result object.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Function1<LicenseResult, Unit> listener : listeners) {
                listener.invoke(finalResult);
            }
        });
    }
}
