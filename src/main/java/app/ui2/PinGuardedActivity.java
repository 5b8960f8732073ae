/*
 * Base activity that localizes each screen and counts started screens to note when the app goes to
 * the background. On resume it decides whether to launch the lock screen, whose result goes to
 * CallbackAdapter kind 0 with this activity. unlockPending keeps the lock screen from being
 * launched again while a launch is outstanding. It also offers helpers for screens built in code.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.device.AppLanguage;
import app.security.PinSession;
import app.work.CallbackAdapter;

import com.garsarex.forwarder.PinLockActivity;
import com.google.android.material.button.MaterialButton;

import settings.AppSettings;

/**
 * Base of every screen but the lock screen: when a PIN is set, it shows the lock screen (mode 0)
 * while the session is locked, or once the auto-lock delay has passed in the background.
 */
public abstract class PinGuardedActivity extends AppCompatActivity {
    /**
     * Process-wide count; when screenStopped brings it to 0, the app has gone to the background.
     */
    private static int startedScreens;

    /**
     * Set when the lock screen is launched; while it is true, onResume launches nothing.
     */
    public boolean unlockPending;
    /**
     * Registered at construction, since registerForActivityResult must be called before the
     * activity starts.
     */
    private final ActivityResultLauncher<Intent> unlockLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CallbackAdapter(0, this));

    @Override
    protected void attachBaseContext(Context base) {
        // Every guarded screen gets the saved language before any of its resources load.
        super.attachBaseContext(AppLanguage.localizedContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.applyLabel(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        screenStarted();
    }

    /** Back in front after a language was chosen on a screen further on: made anew in that language. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Compares the saved code with the first locale of this screen's configuration. A screen
        // built in "en" while "tr" is saved is recreated.
        if (!AppLanguage.getSavedLanguage(this).equals(getResources().getConfiguration().getLocales().get(0).getLanguage())) {
            recreate();
        }
    }

    /** The lock screen counts too: leaving the app is stopping the last started screen of any kind. */
    public static void screenStarted() {
        startedScreens++;
    }

    public static void screenStopped(AppCompatActivity screen) {
        // A rotation stops and restarts screens without leaving the app, so it does not start the
        // background timer.
        if (--startedScreens == 0 && !screen.isChangingConfigurations()) {
            // onResume measures the auto-lock delay from this moment.
            PinSession.lockTimestamp = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing to do without an enabled PIN, or while a lock screen launch is outstanding.
        if (unlockPending || !getSharedPreferences("pin_lock_secure", 0).getBoolean("enabled", false)) {
            return;
        }
        // 0 locks at once, -1 never; otherwise the minutes the app may stay in the background.
        int delayMinutes = new AppSettings(this).preferences.getInt("auto_lock_delay_min", 0);
        long since = PinSession.lockTimestamp;
        // With a 5-minute delay, coming back 300000 ms or more after leaving locks. A zero
        // timestamp never counts as expired, and -1 never expires.
        boolean expired = since > 0 && delayMinutes >= 0 && System.currentTimeMillis() - since >= delayMinutes * 60000L;
        if (!PinSession.unlocked || expired) {
            // Clears the session, so every other screen also asks for the PIN.
            PinSession.unlocked = false;
            unlockPending = true;
            // Mode 0 is the unlock mode, in which PinLockBackCallback reports a cancel.
            unlockLauncher.launch(new Intent(this, PinLockActivity.class).putExtra("pin_mode", 0));
        } else {
            // Unlocked and within the delay: resets the timer, so a later resume without leaving
            // the app does not lock.
            PinSession.lockTimestamp = 0;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        screenStopped(this);
    }

    /** For screens built in code: a scrolling, padded column headed by a bold title, set as the content. */
    protected final LinearLayout setScreenColumn(CharSequence title) {
        // The column sits inside a ScrollView set as the content; callers add their views to the
        // returned column.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp padding on every side, title at 22 sp.
        int padding = UiFactory.dp(this, 16);
        layout.setPadding(padding, padding, padding, padding);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(22);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(titleView);
        return layout;
    }

    /** Adds a line of text, 8 dp above and below, to a column. */
    protected final TextView addText(LinearLayout column, CharSequence text) {
        TextView view = new TextView(this);
        view.setText(text);
        int padding = UiFactory.dp(this, 8);
        view.setPadding(0, padding, 0, padding);
        column.addView(view);
        return view;
    }

    /**
     * Appends a MaterialButton wired to the listener and returns it for further setup.
     */
    protected final MaterialButton addButton(LinearLayout column, CharSequence text, View.OnClickListener onClick) {
        MaterialButton button = new MaterialButton(this);
        button.setText(text);
        button.setOnClickListener(onClick);
        column.addView(button);
        return button;
    }

    /** Shows a binding's screen under its toolbar, whose up arrow closes the screen. */
    protected final void setToolbarScreen(View root, Toolbar toolbar) {
        setContentView(root);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The up arrow only finishes this screen; no parent screen is started.
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    /** Runs after the lock screen reported a successful unlock. */
    public void onUnlocked() {
    }
}
