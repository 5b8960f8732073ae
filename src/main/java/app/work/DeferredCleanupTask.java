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

import java.util.ArrayList;
import java.util.Iterator;

/** Deferred action shared by several call sites, picked by kind. */
public final class DeferredCleanupTask implements g2.a_2 {
    public final int kind;
    public final Object target;

    public DeferredCleanupTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The kind decides how target is cast, so a target of the wrong type throws
     * ClassCastException. Kind 3 and the default return a value; the other kinds return the unit.
     */
    @Override
    public final Object a() {
        PrivacyActivity privacyActivity;
        PinLockActivity pinLockActivity;
        boolean checked;
        T1.i unit = T1.i.a;
        switch (this.kind) {
            case 0:
                WorkChain tile = (WorkChain) this.target;
                tile.getClass();
                K0.a_2.a(tile);
                return unit;
            case 1:
                WorkRuntime scheduler = (WorkRuntime) this.target;
                scheduler.getClass();
                // From API 34, E0.b_2.b(context).cancelAll() runs first. After that, each job that
                // E0.f_2.e lists is cancelled by id.
                boolean prev = Build.VERSION.SDK_INT >= 34;
                String str = E0.f_2.g;
                Context context = scheduler.context;
                if (prev) {
                    E0.b_2.b(context).cancelAll();
                }
                String str2 = "jobscheduler";
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(str2);
                ArrayList jobInfo = E0.f_2.e(context, jobScheduler);
                // A null or empty list skips the per-job pass.
                if (jobInfo != null && !jobInfo.isEmpty()) {
                    Iterator iterator = jobInfo.iterator();
                    while (iterator.hasNext()) {
                        JobInfo jobInfo2 = (JobInfo) iterator.next();
                        E0.f_2.a(jobScheduler, jobInfo2.getId());
                    }
                }
                WorkDatabase workDatabase = scheduler.workDatabase;
                J0.t_2 workSpecDao = workDatabase.u();
                WorkDatabase workDatabase2 = workSpecDao.a_3;
                workDatabase2.b();
                m0.w_2 workSpecDao2 = workSpecDao.n;
                s0.j acquire = workSpecDao2.a();
                // acquire is released in the outer finally even if c() throws. k() always runs,
                // and p() runs only after acquire.a() has returned, so a failing statement leaves
                // the transaction unmarked.
                try {
                    workDatabase2.c();
                    try {
                        acquire.a();
                        workDatabase2.p();
                    } finally {
                        workDatabase2.k();
                    }
                } finally {
                    workSpecDao2.j(acquire);
                }
                // Rescheduling runs only once the statement above has finished without throwing.
                WorkSchedulers.schedule(scheduler.configuration, workDatabase, scheduler.schedulers);
                return unit;
            case 2:
                MainActionTask mainActionTask = (MainActionTask) this.target;
                mainActionTask.call();
                return unit;
            case 3:
                pinLockActivity = (PinLockActivity) this.target;
                ActivityPinLockBinding viewBinding = pinLockActivity.binding;
                if (viewBinding != null) {
                    // Index 0 holds dot1 and index 5 holds dot6, whatever order the slots are
                    // filled in.
                    View[] dots = new View[6];
                    dots[5] = viewBinding.dot6;
                    dots[4] = viewBinding.dot5;
                    dots[3] = viewBinding.dot4;
                    dots[2] = viewBinding.dot3;
                    dots[1] = viewBinding.dot2;
                    dots[0] = viewBinding.dot1;
                    return U1.k_2.O0(dots);
                } else {
                    h2.g_2.i("binding");
                    // Reached only if h2.g_2.i returns; throw null then raises
                    // NullPointerException.
                    throw null;
                }
            case 4:
                privacyActivity = (PrivacyActivity) this.target;
                ActivityPrivacyBinding binding = privacyActivity.binding;
                if (binding != null) {
                    View target = binding.buttonPrivacyAccept;
                    // The accept button is enabled only when notice, consent and terms are all
                    // checked. The first unchecked box ends the checks.
                    if (binding.checkNoticeRead.isChecked()) {
                        ActivityPrivacyBinding statement = privacyActivity.binding;
                        if (statement != null) {
                            if (statement.checkConsent.isChecked()) {
                                ActivityPrivacyBinding hasVariate = privacyActivity.binding;
                                if (hasVariate != null) {
                                    boolean first = hasVariate.checkTerms.isChecked();
                                    checked = first;
                                } else {
                                    h2.g_2.i("binding");
                                    throw null;
                                }
                            } else {
                                checked = false;
                            }
                        } else {
                            h2.g_2.i("binding");
                            throw null;
                        }
                    } else {
                        checked = false;
                    }
                    target.setEnabled(checked);
                    return unit;
                } else {
                    h2.g_2.i("binding");
                    throw null;
                }
            case 5:
                int initMarker = QueueActivity.CLASS_INIT;
                Context context2 = (QueueActivity) this.target;
                Intent settingsIntent = new Intent(context2, SettingsActivity.class).putExtra("section", "telegram");
                context2.startActivity(settingsIntent);
                return unit;
            default:
                J0.m_2 queueEncryptedPrefs = (J0.m_2) this.target;
                try {
                    Context context3 = (Context) queueEncryptedPrefs.b;
                    Context context4 = context3;
                    C2.i builder = new C2.i(context4);
                    // Both IllegalArgumentExceptions, like any failure while building the key or
                    // the preferences, are rewrapped below as IllegalStateException with the cause
                    // kept.
                    if (w.e_2.a(1) != 0) {
                        String str5 = "AES256_GCM";
                        String str6 = "Unsupported scheme: ".concat(str5);
                        throw new IllegalArgumentException(str6);
                    } else {
                        KeyGenParameterSpec allowed = (KeyGenParameterSpec) builder.c;
                        if (allowed != null) {
                            String str7 = "KeyScheme set after setting a KeyGenParamSpec";
                            throw new IllegalArgumentException(str7);
                        } else {
                            // The scheme must be set before any KeyGenParameterSpec, or the check
                            // above throws.
                            builder.b = 1;
                            Z.o_2 key = builder.b();
                            Object owner = queueEncryptedPrefs.b;
                            return q0.b_2.a((Context) owner, key);
                        }
                    }
                } catch (Exception e) {
                    String str8 = "Защищённое хранилище Android недоступно; токен не сохранён";
                    throw new IllegalStateException(str8, e);
                }
        }
    }
}
