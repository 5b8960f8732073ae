/*
 * Runs one of seven deferred actions when invoked as a Kotlin Function0, choosing it by kind and
 * casting target to the type that action needs. Five branches return Unit, kind 3 returns the six
 * PIN dot views as a list, and the default branch returns an encrypted SharedPreferences instance.
 * Kind 1 is the longest path: it cancels WorkManager's scheduled jobs, resets the scheduling
 * marker of unfinished work specs inside one transaction, then hands the work back to the
 * schedulers. Kinds 3 and 4 require the activity's binding to be set already, or they throw.
 */
package app.work;

import app.ui2.MainActionTask;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;

import androidx.work.impl.WorkDatabase;

import com.garsarex.forwarder.PinLockActivity;
import com.garsarex.forwarder.PrivacyActivity;
import com.garsarex.forwarder.QueueActivity;
import com.garsarex.forwarder.SettingsActivity;
import com.garsarex.forwarder.databinding.ActivityPinLockBinding;
import com.garsarex.forwarder.databinding.ActivityPrivacyBinding;

import androidx.security.crypto.MasterKey;
import java.util.Iterator;

/** Deferred action shared by several call sites, picked by kind. */
public final class DeferredCleanupTask implements kotlin.jvm.functions.Function0 {
    /**
     * Chooses the branch in invoke: 0 enqueue, 1 reschedule all, 2 main action, 3 PIN dots, 4
     * privacy button, 5 open settings, and anything else the secure preferences.
     */
    public final int kind;
    public final Object target;

    public DeferredCleanupTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        PrivacyActivity privacyActivity;
        PinLockActivity pinLockActivity;
        boolean checked;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                androidx.work.impl.WorkContinuationImpl continuation = (androidx.work.impl.WorkContinuationImpl) this.target;
                continuation.getClass();
                androidx.work.impl.utils.EnqueueRunnable.enqueue(continuation);
                return unit;
            case 1:
                androidx.work.impl.WorkManagerImpl workManager = (androidx.work.impl.WorkManagerImpl) this.target;
                workManager.getClass();
                // From API 34, cancelAll() on WorkManager's own job scheduler runs first. After that, each job that
                // getSafePendingJobs lists is cancelled by id.
                Context context = workManager.getApplicationContext();
                if (Build.VERSION.SDK_INT >= 34) {
                    androidx.work.impl.background.systemjob.JobSchedulerExtKt.getWmJobScheduler(context).cancelAll();
                }
                String str2 = "jobscheduler";
                // The JobScheduler is looked up by its service name string. getSafePendingJobs may
                // return null, which the check below treats like an empty list.
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(str2);
                java.util.List pendingJobs = androidx.work.impl.background.systemjob.JobSchedulerExtKt.getSafePendingJobs(jobScheduler);
                if (pendingJobs != null && !pendingJobs.isEmpty()) {
                    Iterator iterator = pendingJobs.iterator();
                    while (iterator.hasNext()) {
                        JobInfo jobInfo2 = (JobInfo) iterator.next();
                        // Only jobs whose service component is SystemJobService in this app are
                        // cancelled; jobs of other services are left alone. A new ComponentName is
                        // built for each comparison.
                        if (new android.content.ComponentName(context, androidx.work.impl.background.systemjob.SystemJobService.class).equals(jobInfo2.getService())) jobScheduler.cancel(jobInfo2.getId());
                    }
                }
                WorkDatabase workDatabase = workManager.getWorkDatabase();
                // Room's guard against running this blocking write from a suspending transaction
                // runs before the statement is acquired.
                workDatabase.assertNotSuspendingTransaction();
                // Sets schedule_requested_at to -1 for every work spec whose state is outside 2, 3
                // and 5.
                androidx.room.SharedSQLiteStatement updateStatement = new androidx.room.SharedSQLiteStatement(workDatabase) { @Override protected String createQuery() { return "UPDATE workspec SET schedule_requested_at=-1 WHERE state NOT IN (2, 3, 5)"; } };
                androidx.sqlite.db.SupportSQLiteStatement acquire = updateStatement.acquire();
                // acquire is released in the outer finally even if beginTransaction() throws. The transaction always ends,
                // and success is marked only after the update has returned, so a failing statement leaves
                // the transaction unmarked.
                try {
                    workDatabase.beginTransaction();
                    try {
                        acquire.executeUpdateDelete();
                        workDatabase.setTransactionSuccessful();
                    } finally {
                        workDatabase.endTransaction();
                    }
                } finally {
                    updateStatement.release(acquire);
                }
                // If the update throws, the exception leaves invoke before this line, so
                // scheduling runs only after the reset has been committed.
                Schedulers.scheduleWork(workManager.getConfiguration(), workDatabase, workManager.getSchedulers());
                return unit;
            case 2:
                MainActionTask mainActionTask = (MainActionTask) this.target;
                mainActionTask.call();
                return unit;
            case 3:
                pinLockActivity = (PinLockActivity) this.target;
                ActivityPinLockBinding viewBinding = pinLockActivity.binding;
                if (viewBinding != null) {
                    // The array is filled from dot6 down to dot1, but each view lands at its own
                    // index, so the list runs from dot1 first to dot6 last.
                    View[] dots = new View[6];
                    dots[5] = viewBinding.dot6;
                    dots[4] = viewBinding.dot5;
                    dots[3] = viewBinding.dot4;
                    dots[2] = viewBinding.dot3;
                    dots[1] = viewBinding.dot2;
                    dots[0] = viewBinding.dot1;
                    return kotlin.collections.ArraysKt.asList(dots);
                } else {
                    // A binding that has not been assigned yet raises
                    // UninitializedPropertyAccessException naming binding.
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                    // Reached only if the call above returns; throw null then raises
                    // NullPointerException.
                    throw null;
                }
            case 4:
                privacyActivity = (PrivacyActivity) this.target;
                ActivityPrivacyBinding binding = privacyActivity.binding;
                if (binding != null) {
                    // The accept button is enabled only when the notice-read, consent and terms
                    // boxes are all checked. The checks short-circuit, so a later box is read only
                    // when the earlier ones are checked, and binding is re-read before each read.
                    View target = binding.buttonPrivacyAccept;
                    if (binding.checkNoticeRead.isChecked()) {
                        ActivityPrivacyBinding binding2 = privacyActivity.binding;
                        if (binding2 != null) {
                            if (binding2.checkConsent.isChecked()) {
                                ActivityPrivacyBinding binding3 = privacyActivity.binding;
                                if (binding3 != null) {
                                    checked = binding3.checkTerms.isChecked();
                                } else {
                                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                            } else {
                                checked = false;
                            }
                        } else {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                    } else {
                        checked = false;
                    }
                    target.setEnabled(checked);
                    return unit;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            case 5:
                Context context2 = (QueueActivity) this.target;
                // QueueActivity is the launching Context, and the intent carries a section extra.
                Intent settingsIntent = new Intent(context2, SettingsActivity.class).putExtra("section", "telegram");
                context2.startActivity(settingsIntent);
                return unit;
            default:
                settings.AppSettings appSettings = (settings.AppSettings) this.target;
                try {
                    // Builds a master key with the AES256_GCM scheme for the settings' context. It
                    // then opens the secure_prefs file with AES256_SIV key encryption and
                    // AES256_GCM value encryption.
                    Context context3 = appSettings.context;
                    Context context4 = context3;
                    MasterKey.Builder builder = new MasterKey.Builder(context4);
                    if (MasterKey.KeyScheme.AES256_GCM.ordinal() != 0) {
                        String str5 = "AES256_GCM";
                        String str6 = "Unsupported scheme: ".concat(str5);
                        throw new IllegalArgumentException(str6);
                    } else {
                        KeyGenParameterSpec keyGenParameterSpec = null; // a new Builder holds no spec yet (its mKeyGenParameterSpec is not public)
                        if (keyGenParameterSpec != null) {
                            String str7 = "KeyScheme set after setting a KeyGenParamSpec";
                            throw new IllegalArgumentException(str7);
                        } else {
                            builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
                            MasterKey key = builder.build();
                            return androidx.security.crypto.EncryptedSharedPreferences.create(appSettings.context, "secure_prefs", key, androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                        }
                    }
                } catch (Exception e) {
                    // Any Exception from creating the key or opening the file is rethrown as an
                    // IllegalStateException with a fixed message and the original as cause, so
                    // callers see a single failure type.
                    String str8 = "Защищённое хранилище Android недоступно; токен не сохранён";
                    throw new IllegalStateException(str8, e);
                }
        }
    }
}
