/*
 * Wraps two stores. The first is a plain SharedPreferences named after the package, read through
 * getString so that a missing key reads as an empty string. The second is a secure store that a
 * kotlin Lazy creates the first time getSecurePreferences is called. Only the licence token is
 * read from the secure store; the status, id, update URL, version and hash all come from the plain
 * preferences.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.work.DeferredCleanupTask;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The app's settings: its plain preferences, and a secure store (EncryptedSharedPreferences)
 * that is built on first use, for the licence token and other secrets.
 */
public final class AppSettings {
    public final Context context;
    public final SharedPreferences preferences;
    /**
     * getSecurePreferences casts this value to SharedPreferences on every read, so the initializer
     * must produce one.
     */
    private final Lazy<Object> securePreferences = LazyKt.lazy(new DeferredCleanupTask(6, this));

    public AppSettings(Context context) {
        // The application context is kept when there is one, so holding it does not keep a
        // shorter-lived context alive; a context without one is kept as it is.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = this.context.getSharedPreferences(this.context.getPackageName() + "_preferences", 0);
    }

    public SharedPreferences getSecurePreferences() {
        return (SharedPreferences) securePreferences.getValue();
    }

    public String getSecureString(String key) {
        String value = getSecurePreferences().getString(key, null);
        return value != null ? value : "";
    }

    public boolean putSecureString(String key, String value) {
        // commit() writes synchronously and returns whether the write succeeded.
        return getSecurePreferences().edit().putString(key, value).commit();
    }

    public boolean saveString(String key, String value) {
        // Goes to the secure store, not to the plain preferences.
        return putSecureString(key, value);
    }

    public String getLicenseToken() {
        return getSecureString("remote_license_token");
    }

    public String getLicenseStatus() {
        return getString("remote_license_status");
    }

    public String getLicenseId() {
        return getString("remote_license_id");
    }

    public String getUpdateUrl() {
        return getString("app_update_url");
    }

    public String getLatestVersion() {
        return getString("latest_available_version");
    }

    public String getUpdateSha256() {
        return getString("app_update_sha256");
    }

    public void setUpdateSha256(String value) {
        // apply() writes in the background and reports no failure to the caller.
        preferences.edit().putString("app_update_sha256", value).apply();
    }

    public void setLicenseVerified(boolean verified) {
        preferences.edit().putBoolean("remote_license_verified", verified).apply();
    }

    private String getString(String key) {
        String value = preferences.getString(key, null);
        return value != null ? value : "";
    }
}
