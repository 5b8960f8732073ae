package licenseserver;

import android.app.Application;

/**
 * The tests' application (robolectric.properties names it): installs the keystore stand-in and
 * starts the licence server stand-in before any test code runs, so LicenseClient.serverUrl, read once when that class loads, is the
 * stand-in's in every test, whatever order the tests run in. Robolectric's Conscrypt, which the
 * stand-in's TLS needs, is in place by then.
 */
public class StandInApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        keystore.AndroidKeyStoreStandIn.install();
        LicenseServerStandIn.start();
    }
}
