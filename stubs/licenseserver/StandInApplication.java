package licenseserver;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.garsarex.forwarder.ForwarderApplication;

import java.util.Collection;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The tests' application (robolectric.properties): starts the stand-ins before any test code, so
 * LicenseClient.serverUrl, read once as that class loads, is the stand-in's in every test; Robolectric's
 * Conscrypt, which the stand-in's TLS needs, is in place by then. As the device does when a process starts,
 * it creates the manifest's startup provider, whose entry starts WorkManager; each test is a new process
 * there, so the last test's startup, WorkManager and screen singletons go first. Then the app's own start runs.
 */
public class StandInApplication extends ForwarderApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.<Collection<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
        for (String instance : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            ReflectionHelpers.setStaticField(WorkManagerImpl.class, instance, null);
        }
        Robolectric.setupContentProvider(InitializationProvider.class, getPackageName() + ".androidx-startup");
        super.onCreate();
        keystore.AndroidKeyStoreStandIn.install();
        LicenseServerStandIn.start();
    }
}
