package licenseserver;

import android.app.Application;

/**
 * The tests' application (robolectric.properties): starts the stand-ins before any test code, so
 * LicenseClient.serverUrl, read once as that class loads, is the stand-in's in every test; Robolectric's
 * Conscrypt, which the stand-in's TLS needs, is in place by then.
 */
public class StandInApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        keystore.AndroidKeyStoreStandIn.install();
        LicenseServerStandIn.start();
    }
}
