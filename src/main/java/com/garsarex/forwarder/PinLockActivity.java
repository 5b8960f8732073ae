/*
 * Shows a numeric PIN keypad in one of several modes taken from the "pin_mode" intent extra: 0
 * unlocks, while 1, 2 and 3 pick the set, change and disable subtitles, and any other value gets
 * the plain subtitle. onCreate hands each digit key, the backspace key, the toolbar and back
 * presses to listener objects built with this activity, and updateDots redraws the dot row from
 * the length of enteredPin. In unlock mode a biometric button may appear and a runnable is posted
 * on the root view. updateLockoutState reads a lockout deadline from the "pin_lock_secure"
 * preferences, greys out the keypad and shows the remaining time. refreshTask runs on each resume
 * and is removed from the main handler on pause, and finishWithResult reports success together
 * with the mode.
 */
package com.garsarex.forwarder;

import app.device.AppLanguage;
import app.refresh.RefreshRunnable;

import app.work.DeferredCleanupTask;

import settings.AppSettings;
import app.ui.KeyParserAndInsetsHandler;

import androidx.biometric.BiometricPrompt;

import app.ui2.MultiClickListener;
import app.ui2.PinGuardedActivity;
import app.ui2.PinLockBackCallback;
import app.ui2.PinLockClickListener;
import app.ui2.PinLockExecutorHolder;
import app.ui2.PinLockPostRunnable;

import androidx.core.view.ViewCompat;

import kotlin.Lazy;

import kotlin.collections.CollectionsKt;

import androidx.core.view.WindowInsetsControllerCompat;

import kotlin.LazyKt;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.app.ActionBar;

import androidx.activity.EdgeToEdge;

import com.google.android.material.button.MaterialButton;
import com.garsarex.forwarder.databinding.ActivityPinLockBinding;

import kotlin.ranges.RangesKt;

import androidx.biometric.BiometricManager;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.view.WindowCompat;

import app.content.ContentChangedHelper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Pair;

public final class PinLockActivity extends AppCompatActivity {
    /**
     * Holds 0, the same fallback that getPinMode uses when the intent carries no "pin_mode" extra.
     */
    public static final int DEFAULT_PIN_MODE;

    /**
     * Digits typed so far. Only its length decides how many dots updateDots fills, and clearPin
     * empties it in place rather than replacing it.
     */
    public final StringBuilder enteredPin = new StringBuilder();

    /**
     * Built on the first getValue call. updateDots casts the result to a List of Views and walks
     * it in order, one dot per entry.
     */
    public final Lazy dotViews = LazyKt.lazy(new DeferredCleanupTask(3, this));

    /**
     * Set in onCreate right after inflation. Every later read re-checks it and throws the Kotlin
     * uninitialized-property exception if it is still null.
     */
    public ActivityPinLockBinding binding;

    public String pendingPin;

    public int attempts;

    /**
     * Created in onCreate from this activity and null before that. Here it is read only for the
     * biometric setting.
     */
    public AppSettings prefs;

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread. onPause removes
     * refreshTask from it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Run directly in each onResume. Any posts of it still pending on handler are dropped in
     * onPause, so none of them fire while the activity is paused.
     */
    public final RefreshRunnable refreshTask = new RefreshRunnable(1, this);
    // The lockout text as last shown, so that it goes when the lockout ends.
    private String lockoutText;
    // Runs every biometric prompt's callback; its one thread is made at the first prompt and reused.
    private static final ExecutorService BIOMETRIC_EXECUTOR = Executors.newSingleThreadExecutor();

    static {
        DEFAULT_PIN_MODE = 0;
    }

    @Override
    public final void onContentChanged() {
        // Delegates to a shared helper with this activity. The platform calls this whenever
        // setContentView replaces the content view.
        ContentChangedHelper.onContentChanged(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Starts true and is cleared below when strong biometrics are unavailable, the user
        // setting is off, or the PIN lock is not enabled.
        boolean showBiometric = true;
        // Edge-to-edge is enabled before super.onCreate, so the window is laid out behind the
        // system bars. The insets listener set on the root below then deals with the insets.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        AppLanguage.applyLabel(this);
        ActivityPinLockBinding viewBinding = ActivityPinLockBinding.inflate(getLayoutInflater());
        binding = viewBinding;
        if (viewBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        setContentView(viewBinding.getRoot());
        prefs = new AppSettings(this);
        ActivityPinLockBinding binding1 = binding;
        if (binding1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        ConstraintLayout constraintLayout = binding1.rootPinLock;
        KeyParserAndInsetsHandler insetsHandler = new KeyParserAndInsetsHandler(13);
        ViewCompat.setOnApplyWindowInsetsListener(constraintLayout, insetsHandler);
        // Applied here and again in every onResume, so the bar icons follow the current night-mode
        // setting each time the screen returns.
        updateSystemBarAppearance();
        ActivityPinLockBinding binding2 = binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        setSupportActionBar(binding2.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Every mode except 0 gets an up arrow; unlock mode has none.
            actionBar.setDisplayHomeAsUpEnabled(getPinMode() != 0);
        }
        ActivityPinLockBinding binding3 = binding;
        if (binding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Toolbar navigation clicks go to PinLockClickListener with selector 0. The biometric
        // button and the backspace key use selectors 1 and 2 of the same class.
        binding3.toolbar.setNavigationOnClickListener(new PinLockClickListener(this, 0));
        ActivityPinLockBinding binding4 = binding;
        if (binding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        TextView textView = binding4.textPinSubtitle;
        int pinMode = getPinMode();
        // Mode 1 shows pin_set_subtitle, 2 shows pin_change_subtitle and 3 shows
        // pin_disable_subtitle. Mode 0 and any unknown value fall through to pin_subtitle.
        textView.setText(
                getString(
                        pinMode != 1 ? pinMode != 2 ? pinMode != 3 ? R.string.pin_subtitle : R.string.pin_disable_subtitle : R.string.pin_change_subtitle : R.string.pin_set_subtitle));
        ActivityPinLockBinding binding5 = binding;
        if (binding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Pairs each digit button with the character it enters, so one loop can give all ten keys
        // a listener that carries its own digit.
        Pair[] keyButtons = new Pair[10];
        keyButtons[0] = new Pair(binding5.btnKey0, "0");
        keyButtons[1] = new Pair(binding5.btnKey1, "1");
        keyButtons[2] = new Pair(binding5.btnKey2, "2");
        keyButtons[3] = new Pair(binding5.btnKey3, "3");
        keyButtons[4] = new Pair(binding5.btnKey4, "4");
        keyButtons[5] = new Pair(binding5.btnKey5, "5");
        keyButtons[6] = new Pair(binding5.btnKey6, "6");
        keyButtons[7] = new Pair(binding5.btnKey7, "7");
        keyButtons[8] = new Pair(binding5.btnKey8, "8");
        keyButtons[9] = new Pair(binding5.btnKey9, "9");
        for (Pair keyButton : (List<Pair>) CollectionsKt.listOf(keyButtons)) {
            Object component1 = keyButton.getFirst();
            MaterialButton materialButton = (MaterialButton) component1;
            String str = (String) keyButton.getSecond();
            materialButton.setOnClickListener(new MultiClickListener(materialButton, this, str));
        }
        ActivityPinLockBinding binding6 = binding;
        if (binding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding6.btnKeyBackspace.setOnClickListener(new PinLockClickListener(this, 2));
        // Back presses are routed through PinLockBackCallback. It is registered against this
        // activity's lifecycle, so it is removed when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new PinLockBackCallback(this));
        // Biometric unlock is considered only in unlock mode; in every other mode the else branch
        // hides the button outright.
        if (getPinMode() == 0) {
            ActivityPinLockBinding binding7 = binding;
            if (binding7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding7.buttonUseBiometric.setOnClickListener(new PinLockClickListener(this, 1));
            BiometricManager biometricManager =
                    BiometricManager.from(this);
            // A result of 0 is BIOMETRIC_SUCCESS, meaning strong biometrics can be used now. Any
            // other status hides the button.
            if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == 0) {
                AppSettings appPrefs = prefs;
                if (appPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Biometric unlock needs both the user setting and an enabled PIN lock.
                if (!appPrefs.preferences.getBoolean("biometric_unlock_enabled", false)
                        || !getApplicationContext().getSharedPreferences("pin_lock_secure", 0)
                        .getBoolean("enabled", false)) {
                    showBiometric = false;
                }
            } else {
                showBiometric = false;
            }
            ActivityPinLockBinding binding8 = binding;
            if (binding8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // 0 is VISIBLE and 8 is GONE, so a hidden button takes no space in the layout.
            binding8.buttonUseBiometric.setVisibility(
                    showBiometric && getPinMode() == 0 ? 0 : 8);
            ActivityPinLockBinding binding9 = binding;
            if (binding9 != null) {
                // Posted on the root view, so PinLockPostRunnable runs after this onCreate pass
                // has finished rather than during setup.
                binding9.rootPinLock.post(new PinLockPostRunnable(this, 0));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        } else {
            ActivityPinLockBinding binding7 = binding;
            if (binding7 != null) {
                binding7.buttonUseBiometric.setVisibility(8);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before the activity uses it, so strings and resources resolve
        // through the context that AppLanguage returns from the start.
        super.attachBaseContext(AppLanguage.localizedContext(base));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports start and stop to the static hooks of PinGuardedActivity, even though this class
        // extends AppCompatActivity. The stop hook receives this activity; the start hook receives
        // nothing.
        PinGuardedActivity.screenStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PinGuardedActivity.screenStopped(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateSystemBarAppearance();
        // Runs the refresh at once on every resume instead of waiting for a post.
        this.refreshTask.run();
    }

    @Override
    public final void onPause() {
        // Removed before super.onPause, so no queued refresh runs while the activity is paused;
        // onResume runs the task again.
        this.handler.removeCallbacks(this.refreshTask);
        super.onPause();
    }

    public final int getPinMode() {
        // Read from the intent on every call and never cached. A missing extra gives 0, the unlock
        // mode.
        return getIntent().getIntExtra("pin_mode", 0);
    }

    public final void updateSystemBarAppearance() {
        // uiMode & 48 keeps the night-mode bits, and 32 means night mode is on. Light bars with
        // dark icons are therefore used in day mode and also when night mode is undefined.
        boolean lightBars = (getResources().getConfiguration().uiMode & 48) != 32;
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat windowInsetsControllerCompat =
                WindowCompat.getInsetsController(window, decorView);
        windowInsetsControllerCompat.setAppearanceLightStatusBars(lightBars);
        windowInsetsControllerCompat.setAppearanceLightNavigationBars(lightBars);
    }

    public final boolean updateLockoutState() {
        Context applicationContext = getApplicationContext();
        // Remaining lockout time in milliseconds, never negative.
        long remaining = RangesKt.coerceAtLeast(
                applicationContext.getSharedPreferences("pin_lock_secure", 0).getLong("lockout_until", 0L)
                        - System.currentTimeMillis(), 0L);
        // A missing "lockout_until" key reads as 0, which lies in the past, so the screen stays
        // unlocked.
        boolean locked = remaining > 0L;
        ActivityPinLockBinding viewBinding = binding;
        if (viewBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // All ten digit keys and backspace are enabled or disabled together. The biometric button
        // is handled separately because it is shown only in unlock mode.
        MaterialButton[] materialButtonArr = {
                viewBinding.btnKey0, viewBinding.btnKey1, viewBinding.btnKey2, viewBinding.btnKey3,
                viewBinding.btnKey4, viewBinding.btnKey5, viewBinding.btnKey6, viewBinding.btnKey7,
                viewBinding.btnKey8, viewBinding.btnKey9, viewBinding.btnKeyBackspace};
        Iterator it = CollectionsKt.listOf(materialButtonArr).iterator();
        while (it.hasNext()) {
            ((View) it.next()).setEnabled(!locked);
        }
        if (getPinMode() == 0) {
            ActivityPinLockBinding binding2 = binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding2.buttonUseBiometric.setEnabled(!locked);
        }
        if (locked) {
            // The message is stored in lockoutText before it is shown, so the unlock branch can
            // recognise and remove exactly this text. Each call overwrites the stored text with
            // the newest countdown.
            showError(lockoutText = getString(R.string.pin_lockout, formatRemaining(remaining)));
        } else {
            ActivityPinLockBinding binding3 = binding;
            if (binding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // Hides the error only when it is the lockout text last shown; any other error stays visible.
            if (binding3.textPinError.getVisibility() == 0) {
                ActivityPinLockBinding binding4 = binding;
                if (binding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                if (Intrinsics.areEqual(
                        binding4.textPinError.getText(),
                        lockoutText)) {
                    hideError();
                }
            }
        }
        return locked;
    }

    public final void updateDots(boolean animate) {
        // Example: with three digits entered, entries 0 to 2 get pin_dot_filled and the rest get
        // pin_dot_empty. With animate set, only entry 2 plays pin_dot_pop.
        Iterator it = ((List) this.dotViews.getValue()).iterator();
        int index = 0;
        while (it.hasNext()) {
            View view = (View) it.next();
            StringBuilder sb = this.enteredPin;
            view.setBackgroundResource(index < sb.length() ? R.drawable.pin_dot_filled : R.drawable.pin_dot_empty);
            // When the PIN is empty, length - 1 is -1, which matches no index, so nothing
            // animates.
            if (animate && index == sb.length() - 1) {
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pin_dot_pop));
            }
            index++;
        }
    }

    public final void clearPin() {
        // Empties the buffer, redraws every dot as empty without animation and hides any error,
        // including a lockout message.
        this.enteredPin.setLength(0);
        updateDots(false);
        hideError();
    }

    public final void finishWithResult() {
        // Uses RESULT_OK (-1) and echoes the mode back, so the caller learns which PIN operation
        // finished.
        setResult(-1, new Intent().putExtra("pin_mode", getPinMode()));
        finish();
    }

    public final void showError(String str) {
        ActivityPinLockBinding viewBinding = binding;
        if (viewBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The text is set before the view becomes visible, so the previous message is never shown
        // on its own.
        viewBinding.textPinError.setText(str);
        ActivityPinLockBinding binding2 = binding;
        if (binding2 != null) {
            binding2.textPinError.setVisibility(0);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    public final void hideError() {
        ActivityPinLockBinding viewBinding = binding;
        if (viewBinding != null) {
            // Only the visibility changes, to GONE. The old text stays in the view until the next
            // showError call.
            viewBinding.textPinError.setVisibility(8);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }

    /**
     * Starts the biometric prompt. If biometrics are not available (status other than 0), it shows
     * a toast and returns without building anything. Every call uses the one BIOMETRIC_EXECUTOR.
     */
    public final void showBiometricPrompt() {
        BiometricManager biometricManager =
                BiometricManager.from(this);
        if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) != 0) {
            Toast.makeText(this, R.string.biometric_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        ExecutorService executor = BIOMETRIC_EXECUTOR;
        // The holder built with this activity is the authentication callback. Its success, error
        // and failure calls run on the thread of BIOMETRIC_EXECUTOR, not on the UI thread.
        PinLockExecutorHolder pinLockExecutorHolder = new PinLockExecutorHolder(this);
        if (executor == null) {
            throw new IllegalArgumentException("Executor must not be null.");
        }
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, pinLockExecutorHolder);
        String string = getString(R.string.pin_biometric_title);
        String string2 = getString(R.string.pin_biometric_subtitle);
        String string3 = getString(R.string.pin_use_pin);
        // An empty title aborts before the prompt is built, with the same message the prompt
        // builder would give.
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException("Title must be set and non-empty.");
        }
        // BIOMETRIC_STRONG and DEVICE_CREDENTIAL share no bits, so this is false. The next check
        // therefore requires a non-empty pin_use_pin label, and the check after it cannot throw.
        boolean credentialAllowed = (BiometricManager.Authenticators.BIOMETRIC_STRONG & BiometricManager.Authenticators.DEVICE_CREDENTIAL) != 0;
        if (TextUtils.isEmpty(string3) && !credentialAllowed) {
            throw new IllegalArgumentException("Negative text must be set and non-empty.");
        }
        if (!TextUtils.isEmpty(string3) && credentialAllowed) {
            throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
        }
        // The negative button shows the pin_use_pin label. Only strong biometrics are allowed,
        // matching the availability check at the top.
        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(string).setSubtitle(string2).setNegativeButtonText(string3)
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG).build();
        biometricPrompt.authenticate(info);
    }

    public static String formatRemaining(long millis) {
        // Round up to whole seconds.
        long seconds = (millis + 999) / 1000;
        long minutes = seconds / 60;
        long rest = seconds % 60;
        // Under a minute only the seconds are shown: 45000 ms gives "45s", and 0 ms gives "0s".
        if (minutes <= 0) {
            return rest + "s";
        }
        Object[] objArr = {Long.valueOf(minutes), Long.valueOf(rest)};
        // %02d pads the seconds to two digits, so 62 s becomes "1:02" rather than "1:2". The
        // default locale formats the digits.
        return String.format("%d:%02d", Arrays.copyOf(objArr, 2));
    }
}
