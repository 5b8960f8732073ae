package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

    private void device(String brand, String manufacturer, String model, String userName, String bluetoothName) {
        ShadowBuild.setBrand(brand);
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        Settings.Global.putString(context.getContentResolver(), "device_name", userName);
        BluetoothAdapter.getDefaultAdapter().setName(bluetoothName);
    }

    /** A model name is one code word of at least 5 letters, digits, '.', '_' or '-', with a digit. */
    @Test
    public void isModelNameWantsABareCodeWithADigit() {
        assertTrue(resolver.isModelName("SM-S911B"));
        assertTrue(resolver.isModelName(" M2101K6G "));
        assertFalse(resolver.isModelName("Pixel 7"));
        assertFalse(resolver.isModelName("ABCDE"));
        assertFalse(resolver.isModelName("A1b2"));
        assertFalse(resolver.isModelName("SM/S911"));
    }

    /** Usable: two characters or more, not "Android", and a model code only from 12 characters on. */
    @Test
    public void isUsableNameRefusesShortAndroidAndShortModelCodes() {
        assertTrue(resolver.isUsableName("My Phone"));
        assertTrue(resolver.isUsableName(" AB "));
        assertFalse(resolver.isUsableName(" A "));
        assertFalse(resolver.isUsableName("ANDROID"));
        assertFalse(resolver.isUsableName("SM-S911B0"));
        assertTrue(resolver.isUsableName("SM-S911B0123"));
    }

    @Test
    public void collapseWhitespaceJoinsWordsWithOneSpaceAndCapitals() {
        assertEquals("Galaxy S23 Ultra", resolver.collapseWhitespace("  galaxy \t s23\n ultra "));
        assertEquals("OnePlus 12", resolver.collapseWhitespace("OnePlus 12"));
    }

    /** Without a marketing name: manufacturer for a blank brand, then the model; the user's name goes first. */
    @Test
    public void getDeviceNameJoinsUserNameBrandAndModel() {
        device("", "samsung", " SM-S911B ", " My Phone ", "Bluetooth name");
        assertEquals(new DeviceIdentity("My Phone", null, "SM-S911B", "My Phone · Samsung SM-S911B"),
                resolver.getDeviceName(context));
    }

    /** The first marketing name that is no model code wins, with the model added; an unusable user name gives way to Bluetooth. */
    @Test
    public void getDeviceNameUsesTheMarketingNameAndTheBluetoothName() {
        ShadowSystemProperties.override("ro.product.marketname", "SM-X9100");
        ShadowSystemProperties.override("ro.product.odm.marketname", "galaxy  s23");
        device("samsung", "samsung", "SM-S911B", "SM-A5", "Anna's phone");
        assertEquals(new DeviceIdentity("Anna's phone", "Galaxy S23", "SM-S911B", "Anna's phone · Galaxy S23 (SM-S911B)"),
                resolver.getDeviceName(context));
    }

    /** A model starting with the brand stands alone; a name already in the label, or "Android", is not repeated. */
    @Test
    public void getDeviceNameRepeatsNothing() {
        device("xiaomi", "Xiaomi", "Xiaomi 13T", null, "13t");
        assertEquals(new DeviceIdentity("13t", null, "Xiaomi 13T", "Xiaomi 13T"), resolver.getDeviceName(context));
        BluetoothAdapter.getDefaultAdapter().setName("Android");
        assertEquals(new DeviceIdentity(null, null, "Xiaomi 13T", "Xiaomi 13T"), resolver.getDeviceName(context));
    }
}
