/*
 * Tests DeviceNameResolver's name rules and how getDeviceName combines its sources: the user-set
 * device name, the Bluetooth name, the build brand, manufacturer and model, and the marketing-name
 * system properties. The device helper sets all of these through Robolectric shadows and global
 * settings, then asks for the name. Each expected value is built with the four-argument
 * DeviceIdentity of this package, holding a user name, a marketing name, a model and the joined
 * display name.
 */
package app.device;

import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceNameResolverTest {
    private final DeviceNameResolver resolver = DeviceNameResolver.INSTANCE;
    private final Context context = RuntimeEnvironment.getApplication();

    private DeviceIdentity device(String brand, String manufacturer, String model, String userName, String bluetoothName) {
        ShadowBuild.setBrand(brand);
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        Settings.Global.putString(context.getContentResolver(), "device_name", userName);
        BluetoothAdapter.getDefaultAdapter().setName(bluetoothName);
        return resolver.getDeviceName(context);
    }

    /** Model names are 5+ code characters with a digit; usable names 2+ characters, not "Android", a model code only from 12 on. */
    @Test
    public void namesFollowTheirRules() {
        assertTrue(resolver.isModelName(" SM-S911B "));
        // Each of these breaks one rule: a space, no digit, only four characters, or a slash.
        for (String no : new String[] {"Pixel 7", "ABCDE", "A1b2", "SM/S911"}) assertFalse(no, resolver.isModelName(no));
        assertTrue(resolver.isUsableName(" AB "));
        // "SM-S911B0123" is 12 characters and passes even though it looks like a model code, while
        // the 9-character "SM-S911B0" below fails.
        assertTrue(resolver.isUsableName("SM-S911B0123"));
        for (String no : new String[] {" A ", "ANDROID", "SM-S911B0"}) assertFalse(no, resolver.isUsableName(no));
        // Runs of spaces, tabs and newlines become one space, and each word's first letter is
        // capitalised while an inner capital, as in the middle word, is kept.
        assertEquals("Galaxy OnePlus S23", resolver.collapseWhitespace("  galaxy \t OnePlus\n s23 "));
    }

    /** Without a marketing name: user name, brand (else manufacturer) and model, repeating nothing and no "Android". */
    @Test
    public void getDeviceNameJoinsUserNameBrandAndModel() {
        // The blank brand falls back to the manufacturer, capitalised. The trimmed user name wins
        // over the Bluetooth name, and the model is trimmed.
        assertEquals(new DeviceIdentity("My Phone", null, "SM-S911B", "My Phone · Samsung SM-S911B"),
                device("", "samsung", " SM-S911B ", " My Phone ", "Bluetooth name"));
        // With no user name, the Bluetooth name is used. The display name is just the model
        // because the brand is already its first word.
        assertEquals(new DeviceIdentity("13t", null, "Xiaomi 13T", "Xiaomi 13T"), device("xiaomi", "Xiaomi", "Xiaomi 13T", null, "13t"));
        // A Bluetooth name of "Android" is unusable, so no user name is set at all.
        assertEquals(new DeviceIdentity(null, null, "Xiaomi 13T", "Xiaomi 13T"), device("xiaomi", "Xiaomi", "Xiaomi 13T", null, "Android"));
    }

    /** The first marketing name that is no model code wins, with the model added; an unusable user name gives way to Bluetooth. */
    @Test
    public void getDeviceNameUsesTheMarketingNameAndTheBluetoothName() {
        // The first marketing name is a model code and is skipped in favour of the odm one, which
        // is then collapsed and capitalised.
        ShadowSystemProperties.override("ro.product.marketname", "SM-X9100");
        ShadowSystemProperties.override("ro.product.odm.marketname", "galaxy  s23");
        // The user-set name "SM-A5" is unusable, so the Bluetooth name is taken, and the model
        // goes in brackets after the marketing name.
        assertEquals(new DeviceIdentity("Anna's phone", "Galaxy S23", "SM-S911B", "Anna's phone · Galaxy S23 (SM-S911B)"),
                device("samsung", "samsung", "SM-S911B", "SM-A5", "Anna's phone"));
    }
}
