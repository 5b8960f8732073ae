/*
 * Routes two callback interfaces through one object: kind selects the behavior and target supplies
 * the context or activity. create ignores kind, treats target as a Context, and builds a framework
 * open helper for the configured name and callback. onActivityResult switches on kind: 1 writes a
 * diagnostics report to a chosen document Uri, 2 handles a multi-permission result for
 * MainActivity, 3 forwards to onboarding, and any other kind finishes a PIN unlock flow. The
 * target must have the class that its kind casts to, or a ClassCastException is thrown.
 */
package app.work;

import app.ui2.MainFunction;
import app.ui2.PinGuardedActivity;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;
import com.garsarex.forwarder.DiagnosticsActivity;
import com.garsarex.forwarder.MainActivity;
import com.garsarex.forwarder.OnboardingActivity;
import com.garsarex.forwarder.R;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Callback shared by several call sites, picked by kind: an open-helper
 * factory for a database in the no-backup directory, and activity result
 * handlers.
 */
public final class CallbackAdapter implements androidx.sqlite.db.SupportSQLiteOpenHelper.Factory, androidx.activity.result.ActivityResultCallback {
    /**
     * Selects the branch in onActivityResult; create never reads it.
     */
    public final int kind;
    /**
     * Cast per use: Context in create, DiagnosticsActivity for kind 1, MainActivity for kind 2,
     * OnboardingActivity for kind 3 and PinGuardedActivity for any other kind.
     */
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public androidx.sqlite.db.SupportSQLiteOpenHelper create(androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration configuration) {
        Context context = (Context) this.target;
        androidx.sqlite.db.SupportSQLiteOpenHelper.Callback callback = configuration.callback;
        Intrinsics.checkNotNullParameter(callback, "callback");
        String name = configuration.name;
        // A null or empty name is rejected before any helper is built, so this factory never opens
        // a database without a file name.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.");
        }
        return new androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper(context, name, callback, true, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(Object value) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 1:
                // A null Uri, as when the picker is dismissed, leaves kind 1 without writing
                // anything or showing any toast.
                Uri uri = (Uri) value;
                if (uri != null) {
                    DiagnosticsActivity ctx = (DiagnosticsActivity) target;
                    ctx.getClass();
                    boolean ok = false;
                    try {
                        ContentResolver cr = ctx.getContentResolver();
                        // openOutputStream may return null; then nothing is written, yet the saved
                        // toast still shows because ok is set after the null check.
                        OutputStream os = cr.openOutputStream(uri);
                        if (os != null) {
                            OutputStream tmp = os;
                            try {
                                // The report is built only once the stream is open, and it is
                                // encoded to UTF-8 bytes for a single write.
                                String report = DiagnosticsReport.build(ctx);
                                Charset charset = kotlin.text.Charsets.UTF_8;
                                byte[] bytes = report.getBytes(charset);
                                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                                os.write(bytes);
                            } catch (Throwable th) {
                                try {
                                    throw th;
                                } catch (Throwable th2) {
                                    // The stream is handed to closeFinally with the thrown error before
                                    // that error is rethrown; after a clean write it gets null
                                    // instead.
                                    kotlin.io.CloseableKt.closeFinally(tmp, th);
                                    throw th2;
                                }
                            }
                            // Closes the stream after a successful write. A failure while building
                            // or writing skips this line, and the error reaches the outer catch.
                            kotlin.io.CloseableKt.closeFinally(tmp, null);
                        }
                        Toast.makeText(ctx, R.string.diagnostics_export_saved, Toast.LENGTH_SHORT).show();
                        ok = true;
                    } catch (Exception ignored) {
                    }
                    // Any Exception from opening, building, writing or closing leaves ok false and
                    // shows the longer failure toast instead of propagating. An Error is not
                    // caught and still propagates.
                    if (!ok) {
                        Toast.makeText(ctx, R.string.diagnostics_export_failed, Toast.LENGTH_LONG).show();
                    }
                    break;
                } else {
                    break;
                }
            case 2:
                Map result = (Map) value;
                Intrinsics.checkNotNullParameter(result, "results");
                // Keeps only the entries whose value is false, and every value must be a Boolean.
                // For example, {a=true, b=false} leaves only b.
                LinkedHashMap denied = new LinkedHashMap();
                for (Object obj : result.entrySet()) {
                    Object element = ((Map.Entry) obj).getValue();
                    if (!((Boolean) element).booleanValue()) {
                        denied.put(((Map.Entry) obj).getKey(), ((Map.Entry) obj).getValue());
                    }
                }
                Set deniedKeys = denied.keySet();
                // When everything was granted, including an empty result map, the code moves
                // straight on to notification access.
                boolean active = deniedKeys.isEmpty();

                MainActivity main = (MainActivity) target;
                // Permission rows are refreshed on both outcomes, before the branch.
                main.refreshPermissionRows();
                if (active) {
                    main.ensureNotificationAccess();
                } else {
                    MainFunction labeler = new MainFunction(main, 0);
                    // Denied keys are joined with ", " with no prefix, suffix or limit (-1). Each
                    // key is mapped through MainFunction before the joined text is formatted into
                    // the status string.
                    String string = main.getString(R.string.status_permissions_denied, kotlin.collections.CollectionsKt.joinToString(deniedKeys, ", ", "", "", -1, "...", labeler));
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    main.setStatus(string);
                    // The switch is re-synced only on the denied path, after the status text is
                    // set.
                    main.syncSwitch();
                }
                break;
            case 3:
                Map it = (Map) value;
                // The map's contents are not used here; only its non-nullness is checked.
                Intrinsics.checkNotNullParameter(it, "it");
                OnboardingActivity onboarding = (OnboardingActivity) target;
                onboarding.onPermissionsResult();
                break;
            default:
                PinGuardedActivity activity = (PinGuardedActivity) target;
                androidx.activity.result.ActivityResult activityResult = (androidx.activity.result.ActivityResult) value;
                Intrinsics.checkNotNullParameter(activityResult, "result");
                // The pending flag is cleared before the outcome is checked, so it is cleared on
                // both paths.
                activity.unlockPending = false;
                int resultCode = activityResult.getResultCode();
                // -1 is Activity.RESULT_OK. On it, the shared PinSession is marked unlocked and
                // its lock timestamp reset to 0 before onUnlocked runs. Any other code, including
                // a cancel, closes this activity and those below it in the task via
                // finishAffinity.
                if (resultCode == -1) {
                    app.security.PinSession.unlocked = true;
                    app.security.PinSession.lockTimestamp = 0;
                    activity.onUnlocked();
                } else {
                    activity.finishAffinity();
                }
                break;
        }
    }
}
