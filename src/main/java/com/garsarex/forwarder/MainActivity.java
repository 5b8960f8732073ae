/*
 * Drives the home screen. On creation it either redirects to onboarding and finishes, or inflates
 * the layout and calls refreshScreen, which redraws the permission rows, the forwarding switch,
 * the status line, the update state and the server message card from preferences and the system's
 * grants. Turning the switch on follows a fixed order: ask for the notification-posting permission
 * if it is missing, then store forwarding as enabled and send the user to the notification-access
 * page. The switch shows on only when both the stored flag and listener access hold, and the
 * refreshes after each resume and each permission answer keep it in step.
 */
package com.garsarex.forwarder;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.device.LicenseClient;
import app.ui2.MainActionTask;
import app.ui2.MainFunction;
import app.ui2.PinGuardedActivity;
import app.work.CallbackAdapter;
import app.work.DeferredCleanupTask;

import com.garsarex.forwarder.databinding.ActivityMainBinding;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import settings.AppSettings;

/**
 * The home screen (the launcher): forwarding switch, status, and the permissions the app needs.
 * On the first start, before "onboarding_done" is set, it hands over to OnboardingActivity. The
 * "home_tool" extra ("compose", "permissions", "pause") scrolls to that tool.
 */
public final class MainActivity extends PinGuardedActivity {

    /**
     * Item ids for the menu entries added in code; onOptionsItemSelected matches on them.
     */
    private static final int MENU_HISTORY = 1;
    private static final int MENU_SETTINGS = 2;
    private static final int MENU_ACTIVATE = 3;

    public ActivityMainBinding binding;
    public AppSettings prefs;

    /**
     * Registered at construction, as the result API requires; the answer goes to CallbackAdapter
     * kind 2 together with this activity.
     */
    @SuppressWarnings("unchecked")
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new CallbackAdapter(2, this));

    /** A permission row asks for its own permission; the answer only redraws the screen. */
    private final ActivityResultLauncher<String> rowPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> refreshScreen());

    /** The banner shown or being loaded, so a refresh loads a new one only. */
    private String bannerUrl = "";

    /**
     * Kept in a field so that syncSwitch can detach and reattach the same listener around
     * programmatic changes.
     */
    private final CompoundButton.OnCheckedChangeListener switchListener = (button, checked) -> onForwardingSwitched(checked);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new AppSettings(this);
        // This check runs before inflating, so when onboarding is pending, binding stays null;
        // onResume tests for that before posting a refresh.
        if (!prefs.preferences.getBoolean("onboarding_done", false)) {
            startActivity(new Intent(this, OnboardingActivity.class));
            // Finished so that it is not left behind onboarding in the back stack.
            finish();
            return;
        }
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        binding.switchForwarding.setOnCheckedChangeListener(switchListener);
        binding.buttonHomeCheckUpdates.setOnClickListener(v -> startActivity(new Intent(this, UpdateActivity.class)));
        binding.textAppVersion.setText(getString(R.string.license_installed_version_format, UpdateActivity.installedVersion(this)));
        refreshScreen();
        String tool = getIntent().getStringExtra("home_tool");
        if (tool != null) {
            showTool(tool);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions and notification access may have changed in the system settings; the
        // refresh runs once the resume has settled (DeferredCleanupTask kind 2, MainActionTask).
        if (binding != null) {
            DeferredCleanupTask refresh = new DeferredCleanupTask(2, new MainActionTask(this));
            // Posting to the root view defers the refresh until the main thread's queue reaches
            // it, after onResume has returned.
            binding.getRoot().post(refresh::invoke);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_HISTORY, Menu.NONE, R.string.title_history);
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.title_settings);
        // Without a stored licence, activation is offered.
        if (LicenseClient.getStoredLicense(this) == null) {
            menu.add(Menu.NONE, MENU_ACTIVATE, Menu.NONE, R.string.title_activation_link);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_HISTORY) {
            startActivity(new Intent(this, HistoryActivity.class));
            return true;
        }
        if (item.getItemId() == MENU_SETTINGS) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (item.getItemId() == MENU_ACTIVATE) {
            startActivity(new Intent(this, ActivationLinkActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Redraws everything that depends on stored state or on the system's grants. */
    public void refreshScreen() {
        refreshPermissionRows();
        syncSwitch();
        // A missing posting permission takes priority over the access state: on API 33 and up
        // without the grant, the status names that permission through MainFunction kind 0,
        // whatever the access is.
        if (lacksNotificationPermission()) {
            setStatus(getString(R.string.status_permissions_denied, new MainFunction(this, 0).invoke(Manifest.permission.POST_NOTIFICATIONS)));
        } else {
            setStatus(getString(hasNotificationAccess() ? R.string.main_status_access_on : R.string.main_status_access_off));
        }
        binding.textHomeUpdateStatus.setText(UpdateActivity.updateState(this));
        refreshRemoteInfo();
    }

    /** The licence server's message for the user (LicenseClient.saveLicenseResponse), hidden when there is none. */
    private void refreshRemoteInfo() {
        // Each value defaults to an empty string, which hides its part: no message hides the card,
        // no URL hides the button, and an empty label falls back to the default button text.
        String message = prefs.preferences.getString("remote_info_message", "");
        binding.cardRemoteInfo.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);
        binding.textRemoteInfo.setText(message);
        String label = prefs.preferences.getString("remote_info_button_label", "");
        binding.buttonRemoteInfo.setText(label.isEmpty() ? getString(R.string.main_remote_info_button) : label);
        String url = prefs.preferences.getString("remote_info_button_url", "");
        binding.buttonRemoteInfo.setVisibility(url.isEmpty() ? View.GONE : View.VISIBLE);
        // The listener captures the URL read in this refresh, and each later refresh replaces it.
        binding.buttonRemoteInfo.setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // No app opens the link; the button does nothing.
            }
        });
        // The banner is tied to the message: with no message the banner counts as empty, so a
        // banner already shown is cleared.
        String banner = message.isEmpty() ? "" : prefs.preferences.getString("remote_info_banner_url", "");
        // Comparing with bannerUrl stops repeated refreshes, such as the one on every resume, from
        // fetching the same image again; only a change clears the old bitmap and starts a new
        // load.
        if (!banner.equals(bannerUrl)) {
            bannerUrl = banner;
            binding.imageRemoteBanner.setImageBitmap(null);
            binding.imageRemoteBanner.setVisibility(View.GONE);
            if (!banner.isEmpty()) {
                loadBanner(banner);
            }
        }
    }

    /** Fetches the banner (a path on the licence server) off the main thread with the app's HTTP client. */
    private void loadBanner(String path) {
        new Thread(() -> {
            Bitmap image = null;
            // The path is appended to LicenseClient.serverUrl unchanged, and try-with-resources
            // closes the response and its body stream after decoding.
            try (Response response = LicenseClient.httpClient.newCall(new Request.Builder().url(LicenseClient.serverUrl + path).build()).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    image = BitmapFactory.decodeStream(response.body().byteStream());
                }
            } catch (IOException | RuntimeException e) {
                // No banner then.
            }
            Bitmap loaded = image;
            runOnUiThread(() -> {
                // Checking the path against bannerUrl drops a late result once a different banner,
                // or none, has been chosen; if banner A is still loading when B is set, only B is
                // shown.
                if (loaded != null && path.equals(bannerUrl)) {
                    binding.imageRemoteBanner.setImageBitmap(loaded);
                    binding.imageRemoteBanner.setVisibility(View.VISIBLE);
                }
            });
        }, "notify-banner").start();
    }

    /** One row per permission the app needs; a missing one can be asked for by tapping its row. */
    public void refreshPermissionRows() {
        binding.permissionsContainer.removeAllViews();
        // The posting-permission row is added only on API 33 and up, where that runtime permission
        // exists; the notification-access row is always added.
        if (Build.VERSION.SDK_INT >= 33) {
            String permission = Manifest.permission.POST_NOTIFICATIONS;
            addPermissionRow(new MainFunction(this, 0).invoke(permission), !lacksNotificationPermission(),
                    v -> rowPermissionLauncher.launch(permission));
        }
        addPermissionRow(getString(R.string.main_permission_notification_access), hasNotificationAccess(),
                v -> openNotificationAccess());
    }

    /**
     * The runtime permissions are granted: forwarding is turned on, and the system page for
     * notification access opens unless the app already has it (the switch shows on once it has).
     */
    public void ensureNotificationAccess() {
        // The flag is stored first, so when the user grants access on the system page and comes
        // back, the refresh on resume shows the switch on.
        prefs.preferences.edit().putBoolean("forwarding_enabled", true).apply();
        openNotificationAccess();
        syncSwitch();
    }

    private void openNotificationAccess() {
        if (hasNotificationAccess()) {
            setStatus(getString(R.string.main_status_access_on));
        } else {
            try {
                // If no activity handles this settings intent, the status reports access as off
                // instead.
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            } catch (ActivityNotFoundException e) {
                setStatus(getString(R.string.main_status_access_off));
            }
        }
    }

    public void setStatus(String status) {
        binding.textStatus.setText(status);
    }

    /** The switch shows forwarding as on only when the user turned it on and access is granted. */
    public void syncSwitch() {
        boolean on = prefs.preferences.getBoolean("forwarding_enabled", false) && hasNotificationAccess();
        // The listener is removed while the state is set, so this programmatic change does not
        // call onForwardingSwitched, rewrite the preference or start the permission flow again.
        binding.switchForwarding.setOnCheckedChangeListener(null);
        binding.switchForwarding.setChecked(on);
        binding.switchForwarding.setOnCheckedChangeListener(switchListener);
    }

    private void onForwardingSwitched(boolean checked) {
        if (!checked) {
            // Turning forwarding off needs no system step; only the flag changes.
            prefs.preferences.edit().putBoolean("forwarding_enabled", false).apply();
            return;
        }
        if (lacksNotificationPermission()) {
            // CallbackAdapter kind 2 refreshes the rows and goes on to notification access, or
            // names the denied permissions and puts the switch back.
            permissionLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
        } else {
            ensureNotificationAccess();
        }
    }

    /** Android 13 and up ask for the right to post notifications. */
    private boolean lacksNotificationPermission() {
        // Always false below API 33, so the permission request is skipped there.
        return Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasNotificationAccess() {
        // Access means the system lists this package among its enabled notification listeners.
        return NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName());
    }

    private void addPermissionRow(CharSequence label, boolean granted, View.OnClickListener onClick) {
        TextView row = addText(binding.permissionsContainer, getString(R.string.settings_summary_format, label,
                getString(granted ? R.string.main_permission_granted : R.string.main_permission_missing)));
        // Only rows for missing permissions react to taps.
        if (!granted) {
            row.setOnClickListener(onClick);
        }
    }

    private void showTool(String tool) {
        View target;
        switch (tool) {
            case "compose":
                target = binding.cardCompose;
                break;
            case "permissions":
                target = binding.cardPermissions;
                break;
            case "pause":
                target = binding.buttonPauseTimer;
                break;
            default:
                // Unknown values leave the scroll position unchanged.
                return;
        }
        // Posted so that layout has run and getTop returns real offsets.
        binding.scrollMain.post(() -> {
            // The target's offset inside the scrolled content.
            int top = 0;
            // getTop is relative to the direct parent, so the loop adds up offsets until it
            // reaches the scroll view; a button at 40 inside a card at 300 scrolls to 340.
            for (View v = target; v != null && v != binding.scrollMain; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                top += v.getTop();
            }
            binding.scrollMain.smoothScrollTo(0, top);
        });
    }
}
