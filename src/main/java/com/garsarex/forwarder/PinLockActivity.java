package com.garsarex.forwarder;

import app.refresh.RefreshRunnable;

import app.work.DeferredCleanupTask;

import app.ui.AppPrefs;
import app.ui.BiometricStatus;
import app.ui.KeyParserAndInsetsHandler;

import app.context.ContextHolder;

import app.ui2.MultiClickListener;
import app.ui2.PinLockBackCallback;
import app.ui2.PinLockClickListener;
import app.ui2.PinLockExecutorHolder;
import app.ui2.PinLockPostRunnable;

import app.view.ViewCompatHelper;
import app.view.ViewCompatStore;
import app.view.WindowInsetsControllerApi30;
import app.view.WindowInsetsControllerApi35;
import app.view.WindowInsetsControllerBase;

import app.core.DotViewsProvider;
import app.core.KeyButton;

import app.collections.CollectionUtils;

import app.insets.WindowInsetsControllerCompat;

import app.decor.DecorInsetsParams;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.lifecycle.b0_2;
import androidx.lifecycle.d0_2;

import app.edge.EdgeToEdgeHelper;

import com.google.android.material.button.MaterialButton;
import com.google.crypto.tink.shaded.protobuf.i0_2;
import com.google.crypto.tink.shaded.protobuf.v0_2;
import com.garsarex.forwarder.databinding.ActivityPinLockBinding;

import app.ranges.RangeUtils;

import app.fragment.BiometricHostCompat;
import app.fragment.FragmentManagerCompat;
import app.fragment.FragmentTransactionCompat;

import app.base.HistoryDatabase;

import app.reflect.KClassRef;
import app.reflect.TypeRef;
import app.reflect.TypeRefs;

import app.viewmodel.ViewModelExtras;

import app.content.ContentChangedHelper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.biometric.BiometricFragment;
import app.biometric.BiometricShowRunnable;
import app.biometric.BiometricViewModel;

/**
 * Lock screen with a ten-digit keypad and a row of dots. The "pin_mode" extra picks the subtitle
 * and whether the up arrow shows. Only mode 0 can offer biometric unlock.
 */
public final class PinLockActivity extends HistoryDatabase {
    public static final int PIN_MODE_DEFAULT;

    /**
     * Digits typed so far. updateDots fills one dot per character, so its length is what the dots
     * show.
     */
    public final StringBuilder enteredPin = new StringBuilder();

    public final DotViewsProvider dotViews = new DotViewsProvider(new DeferredCleanupTask(3, this));

    public ActivityPinLockBinding binding;

    public String pendingPin;

    public int attempts;

    public AppPrefs prefs;

    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Run once at once in onResume. onPause removes any pending post of it from handler, so
     * nothing queued fires while paused.
     */
    public final RefreshRunnable refreshRunnable = new RefreshRunnable(1, this);

    static {
        PIN_MODE_DEFAULT = 0;
    }

    @Override
    public final void onContentChanged() {
        ContentChangedHelper.onContentChanged(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        boolean showBiometric = true;
        // Runs before super.onCreate and setContentView, so the window is set up before any
        // content is attached.
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        ActivityPinLockBinding viewBinding = ActivityPinLockBinding.inflate(getLayoutInflater());
        binding = viewBinding;
        // Every read of binding is checked the same way. An unset binding fails with the property
        // name instead of a bare NullPointerException.
        if (viewBinding == null) {
            KClassRef.throwUninitialized("binding");
            throw null;
        }
        setContentView(viewBinding.getRoot());
        prefs = new AppPrefs(this);
        ActivityPinLockBinding binding1 = binding;
        if (binding1 == null) {
            KClassRef.throwUninitialized("binding");
            throw null;
        }
        ConstraintLayout constraintLayout = binding1.rootPinLock;
        KeyParserAndInsetsHandler insetsHandler = new KeyParserAndInsetsHandler(13);
        WeakHashMap weakHashMap = ViewCompatStore.registry;
        // The root view handles insets itself, because content is drawn edge to edge.
        ViewCompatHelper.setOnApplyWindowInsetsListener(constraintLayout, insetsHandler);
        // Also called from onResume, so bar icon contrast is recomputed whenever the screen
        // returns.
        updateSystemBarAppearance();
        ActivityPinLockBinding binding2 = binding;
        if (binding2 == null) {
            KClassRef.throwUninitialized("binding");
            throw null;
        }
        setSupportActionBar(binding2.toolbar);
        v0_2 actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Any mode other than 0 gets an up arrow. Mode 0 offers no way back through the
            // toolbar.
            actionBar.S(getPinMode() != 0);
        }
        ActivityPinLockBinding binding3 = binding;
        if (binding3 == null) {
            KClassRef.throwUninitialized("binding");
            throw null;
        }
        binding3.toolbar.setNavigationOnClickListener(new PinLockClickListener(this, 0));
        ActivityPinLockBinding binding4 = binding;
        if (binding4 == null) {
            KClassRef.throwUninitialized("binding");
            throw null;
        }
        TextView textView = binding4.textPinSubtitle;
        // Modes 1, 2 and 3 each have their own subtitle. Any other value, including 0 and a
        // missing extra, uses the default one.
        int pinMode = getPinMode();
        textView.setText(
                getString(
                        pinMode != 1 ? pinMode != 2 ? pinMode != 3 ? 2131821050 : 2131821038 : 2131821035 : 2131821049));
        ActivityPinLockBinding binding5 = binding;
        if (binding5 == null) {
            KClassRef.throwUninitialized("binding");
            throw null;
        }
        // Each button is paired with the digit it types. The listener receives that digit as a
        // string, not the button's label.
        KeyButton[] keyButtons = new KeyButton[10];
        keyButtons[0] = new KeyButton(binding5.btnKey0, "0");
        keyButtons[1] = new KeyButton(binding5.btnKey1, "1");
        keyButtons[2] = new KeyButton(binding5.btnKey2, "2");
        keyButtons[3] = new KeyButton(binding5.btnKey3, "3");
        keyButtons[4] = new KeyButton(binding5.btnKey4, "4");
        keyButtons[5] = new KeyButton(binding5.btnKey5, "5");
        keyButtons[6] = new KeyButton(binding5.btnKey6, "6");
        keyButtons[7] = new KeyButton(binding5.btnKey7, "7");
        keyButtons[8] = new KeyButton(binding5.btnKey8, "8");
        keyButtons[9] = new KeyButton(binding5.btnKey9, "9");
        for (KeyButton keyButton : (List<KeyButton>) CollectionUtils.listOf(keyButtons)) {
            Object component1 = keyButton.first;
            MaterialButton materialButton = (MaterialButton) component1;
            String str = (String) keyButton.second;
            materialButton.setOnClickListener(new MultiClickListener(materialButton, this, str));
        }
        ActivityPinLockBinding binding6 = binding;
        if (binding6 == null) {
            KClassRef.throwUninitialized("binding");
            throw null;
        }
        binding6.btnKeyBackspace.setOnClickListener(new PinLockClickListener(this, 2));
        // Back presses go to PinLockBackCallback, registered with this activity as its owner.
        getBackDispatcher().addCallback(this, new PinLockBackCallback(this));
        // The biometric button is only wired and shown in mode 0. Every other mode hides it in the
        // else branch.
        if (getPinMode() == 0) {
            ActivityPinLockBinding binding7 = binding;
            if (binding7 == null) {
                KClassRef.throwUninitialized("binding");
                throw null;
            }
            binding7.buttonUseBiometric.setOnClickListener(new PinLockClickListener(this, 1));
            BiometricStatus biometricStatus =
                    new BiometricStatus(new ContextHolder(this));
            // A status other than 0 hides the button outright. The prompt path treats the same
            // status as unavailable.
            if (biometricStatus.getStatus() == 0) {
                AppPrefs appPrefs = prefs;
                if (appPrefs == null) {
                    KClassRef.throwUninitialized("prefs");
                    throw null;
                }
                // Biometric unlock needs both the user setting and an enabled PIN lock.
                if (!((SharedPreferences) appPrefs.preferences).getBoolean("biometric_unlock_enabled", false)
                        || !getApplicationContext().getSharedPreferences("pin_lock_secure", 0)
                        .getBoolean("enabled", false)) {
                    showBiometric = false;
                }
            } else {
                showBiometric = false;
            }
            ActivityPinLockBinding binding8 = binding;
            if (binding8 == null) {
                KClassRef.throwUninitialized("binding");
                throw null;
            }
            binding8.buttonUseBiometric.setVisibility(
                    showBiometric && getPinMode() == 0 ? 0 : 8);
            ActivityPinLockBinding binding9 = binding;
            if (binding9 != null) {
                // Posted to the root view, so it runs after the view is attached, not during
                // onCreate.
                binding9.rootPinLock.post(new PinLockPostRunnable(this, 0));
            } else {
                KClassRef.throwUninitialized("binding");
                throw null;
            }
        } else {
            ActivityPinLockBinding binding7 = binding;
            if (binding7 != null) {
                binding7.buttonUseBiometric.setVisibility(8);
            } else {
                KClassRef.throwUninitialized("binding");
                throw null;
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateSystemBarAppearance();
        this.refreshRunnable.run();
    }

    @Override
    public final void onPause() {
        this.handler.removeCallbacks(this.refreshRunnable);
        super.onPause();
    }

    /**
     * A missing extra reads as 0, the mode that allows biometrics.
     */
    public final int getPinMode() {
        return getIntent().getIntExtra("pin_mode", 0);
    }

    public final void updateSystemBarAppearance() {
        // 48 is the night-mode mask and 32 means night. For example, uiMode 0x21 masks to 0x20,
        // which gives dark bars. Unset or "no" gives light bars.
        boolean lightBars = (getResources().getConfiguration().uiMode & 48) != 32;
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        DecorInsetsParams attachedView = new DecorInsetsParams(decorView, 17);
        // Picks the insets controller by API level: 35 and up, 30 to 34, or older.
        WindowInsetsControllerCompat windowInsetsControllerCompat =
                Build.VERSION.SDK_INT >= 35
                        ? new WindowInsetsControllerApi35(window, attachedView)
                        : Build.VERSION.SDK_INT >= 30
                                ? new WindowInsetsControllerApi30(window, attachedView)
                                : new WindowInsetsControllerBase(window, attachedView);
        windowInsetsControllerCompat.setLightStatusBars(lightBars);
        windowInsetsControllerCompat.setLightNavigationBars(lightBars);
    }

    /**
     * Returns true while a stored lockout is still running. It also enables or disables all keys
     * to match and shows or clears the countdown text.
     */
    public final boolean updateLockoutState() {
        Context applicationContext = getApplicationContext();
        // Remaining lockout time in milliseconds, never negative.
        long remaining = RangeUtils.coerceAtLeast(
                applicationContext.getSharedPreferences("pin_lock_secure", 0).getLong("lockout_until", 0L)
                        - System.currentTimeMillis(), 0L);
        boolean locked = remaining > 0L;
        ActivityPinLockBinding viewBinding = binding;
        if (viewBinding == null) {
            KClassRef.throwUninitialized("binding");
            throw null;
        }
        MaterialButton[] materialButtonArr = {
                viewBinding.btnKey0, viewBinding.btnKey1, viewBinding.btnKey2, viewBinding.btnKey3,
                viewBinding.btnKey4, viewBinding.btnKey5, viewBinding.btnKey6, viewBinding.btnKey7,
                viewBinding.btnKey8, viewBinding.btnKey9, viewBinding.btnKeyBackspace};
        Iterator it = CollectionUtils.listOf(materialButtonArr).iterator();
        while (it.hasNext()) {
            ((View) it.next()).setEnabled(!locked);
        }
        // The biometric button is only touched in mode 0, the only mode that shows it.
        if (getPinMode() == 0) {
            ActivityPinLockBinding binding2 = binding;
            if (binding2 == null) {
                KClassRef.throwUninitialized("binding");
                throw null;
            }
            binding2.buttonUseBiometric.setEnabled(!locked);
        }
        if (locked) {
            showError(getString(2131821041, formatRemaining(remaining)));
        } else {
            ActivityPinLockBinding binding3 = binding;
            if (binding3 == null) {
                KClassRef.throwUninitialized("binding");
                throw null;
            }
            // Hides the error only when it reads exactly as the lockout text at zero time ("0s").
            // Any other error, including a lockout text with a nonzero time, stays visible.
            if (binding3.textPinError.getVisibility() == 0) {
                ActivityPinLockBinding binding4 = binding;
                if (binding4 == null) {
                    KClassRef.throwUninitialized("binding");
                    throw null;
                }
                if (KClassRef.areEqual(
                        binding4.textPinError.getText(),
                        getString(2131821041, formatRemaining(0L)))) {
                    hideError();
                }
            }
        }
        return locked;
    }

    /**
     * Dots before enteredPin's length get the filled background, the rest the empty one. With
     * animate set, only the newest filled dot animates. An empty PIN animates nothing, because
     * length - 1 is -1. Digits beyond the dot count have no dot.
     */
    public final void updateDots(boolean animate) {
        Iterator it = ((List) this.dotViews.getValue()).iterator();
        int index = 0;
        while (it.hasNext()) {
            View view = (View) it.next();
            StringBuilder sb = this.enteredPin;
            view.setBackgroundResource(index < sb.length() ? 2131230983 : 2131230982);
            if (animate && index == sb.length() - 1) {
                view.startAnimation(AnimationUtils.loadAnimation(this, 2130772012));
            }
            index++;
        }
    }

    /**
     * Empties the PIN, redraws the dots without animation and hides any error, in that order.
     */
    public final void clearPin() {
        this.enteredPin.setLength(0);
        updateDots(false);
        hideError();
    }

    public final void finishWithResult() {
        // -1 is RESULT_OK. The mode is echoed back so the caller can tell which flow finished.
        setResult(-1, new Intent().putExtra("pin_mode", getPinMode()));
        finish();
    }

    public final void showError(String str) {
        ActivityPinLockBinding viewBinding = binding;
        if (viewBinding == null) {
            KClassRef.throwUninitialized("binding");
            throw null;
        }
        viewBinding.textPinError.setText(str);
        ActivityPinLockBinding binding2 = binding;
        if (binding2 != null) {
            binding2.textPinError.setVisibility(0);
        } else {
            KClassRef.throwUninitialized("binding");
            throw null;
        }
    }

    public final void hideError() {
        ActivityPinLockBinding viewBinding = binding;
        if (viewBinding != null) {
            viewBinding.textPinError.setVisibility(8);
        } else {
            KClassRef.throwUninitialized("binding");
            throw null;
        }
    }

    /**
     * Starts the biometric prompt. If biometrics are not available (status other than 0), it shows
     * a toast and returns without building anything. A new single-thread executor is created on
     * every call.
     */
    public final void showBiometricPrompt() {
        BiometricStatus biometricStatus =
                new BiometricStatus(new ContextHolder(this));
        if (biometricStatus.getStatus() != 0) {
            Toast.makeText(this, 2131821135, 0).show();
            return;
        }
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
        PinLockExecutorHolder pinLockExecutorHolder = new PinLockExecutorHolder(this);
        if (newSingleThreadExecutor == null) {
            throw new IllegalArgumentException("Executor must not be null.");
        }
        BiometricHostCompat biometricHostCompat = (BiometricHostCompat) BiometricPromptHolder.host;
        d0_2 viewModelStore = getViewModelStore();
        b0_2 factory = getViewModelFactory();
        ViewModelExtras extras = getCreationExtras();
        AppPrefs delegate = new AppPrefs(viewModelStore, factory, extras);
        TypeRef viewModelType = TypeRefs.of(BiometricViewModel.class);
        String className = viewModelType.getQualifiedName();
        if (className == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        BiometricViewModel delegate2 = (BiometricViewModel) delegate.getViewModel(
                viewModelType, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className));
        // Executor and callback are set before the prompt can be shown, so results have somewhere
        // to go.
        delegate2.executor = newSingleThreadExecutor;
        delegate2.callback = pinLockExecutorHolder;
        String string = getString(2131821034);
        String string2 = getString(2131821033);
        String string3 = getString(2131821051);
        // The title must be non-empty.
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException("Title must be set and non-empty.");
        }
        boolean credentialAllowed = v0_2.y(15);
        // Negative text is required when credentialAllowed is false and forbidden when it is true.
        // Either mismatch throws before any fragment work.
        if (TextUtils.isEmpty(string3) && !credentialAllowed) {
            throw new IllegalArgumentException("Negative text must be set and non-empty.");
        }
        if (!TextUtils.isEmpty(string3) && credentialAllowed) {
            throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
        }
        AppPrefs info = new AppPrefs(string, string2, string3);
        FragmentManagerCompat fragmentManagerCompat = biometricHostCompat.fragmentManager;
        // With no fragment manager, or after state was saved, it only logs. No prompt appears and
        // no callback runs.
        if (fragmentManagerCompat == null) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Client fragment manager was null.");
        } else if (fragmentManagerCompat.isStateSaved()) {
            Log.e("BiometricPromptCompat", "Unable to start authentication. Called after onSaveInstanceState().");
        } else {
            BiometricFragment biometricFragment =
                    (BiometricFragment) fragmentManagerCompat.findFragmentByTag("androidx.biometric.BiometricFragment");
            // Reuses a fragment already added under the tag. Otherwise it adds one and runs
            // pending transactions right away, so the fragment is attached before it is used
            // below.
            if (biometricFragment == null) {
                biometricFragment = new BiometricFragment();
                FragmentTransactionCompat fragmentTransactionCompat = new FragmentTransactionCompat(fragmentManagerCompat);
                fragmentTransactionCompat.addOperation(0, biometricFragment, "androidx.biometric.BiometricFragment", 1);
                fragmentTransactionCompat.commit(true);
                fragmentManagerCompat.executePendingTransactions(true);
                fragmentManagerCompat.finishPendingOperations();
            }
            if (biometricFragment.getHostActivity() == null) {
                Log.e("BiometricFragment", "Not launching prompt. Client activity was null.");
            } else {
                BiometricViewModel viewModel = biometricFragment.viewModel;
                viewModel.promptInfo = info;
                // The legacy state is only set below API 30 and is cleared on newer levels.
                if (Build.VERSION.SDK_INT < 30) {
                    viewModel.legacyState = i0_2.i();
                } else {
                    viewModel.legacyState = null;
                }
                BiometricViewModel viewModel2 = biometricFragment.viewModel;
                // With delayShow set, the prompt appears 600 ms later via the fragment's handler.
                if (viewModel2.delayShow) {
                    biometricFragment.handler.postDelayed(new BiometricShowRunnable(biometricFragment), 600L);
                } else {
                    biometricFragment.showPrompt();
                }
            }
        }
    }

    /**
     * Formats a lockout time, rounding up to whole seconds. For example, 0 gives "0s", 1 ms gives
     * "1s", 59001 ms gives "1:00" and 61000 ms gives "1:01".
     */
    public static String formatRemaining(long millis) {
        // Round up to whole seconds.
        long seconds = (millis + 999) / 1000;
        long minutes = seconds / 60;
        long rest = seconds % 60;
        if (minutes <= 0) {
            return rest + "s";
        }
        Object[] objArr = {Long.valueOf(minutes), Long.valueOf(rest)};
        return String.format("%d:%02d", Arrays.copyOf(objArr, 2));
    }
}
