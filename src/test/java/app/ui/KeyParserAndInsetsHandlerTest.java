/*
 * Runs KeyParserAndInsetsHandler, built with an int selector, through three separate jobs: padding
 * a view from window insets, parsing serialized Tink AEAD keys, and turning WorkManager records
 * into WorkInfo objects. Each job is compared with the library code it matches: Tink's global
 * serialization registry for keys and WorkInfoPojo.toWorkInfo for records. Robolectric supplies
 * the View and the application context. The Tink registrations in the class setup must run before
 * any key is parsed.
 */
package app.ui;

import static com.google.crypto.tink.proto.OutputPrefixType.*;
import static org.junit.Assert.*;

import android.view.View;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.work.*;
import androidx.work.impl.model.WorkSpec;
import com.google.crypto.tink.*;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.internal.MutableSerializationRegistry;
import com.google.crypto.tink.internal.ProtoKeySerialization;
import com.google.crypto.tink.proto.*;
import com.google.crypto.tink.proto.KeyData.KeyMaterialType;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyParserAndInsetsHandlerTest {
    /**
     * Insecure access lets both the handler and the registry read the raw key bytes.
     */
    private static final SecretKeyAccess ACCESS = InsecureSecretKeyAccess.get();
    /**
     * TYPES and NAMES run in parallel. Index i pairs the selector given to the handler with the
     * proto name used in the type URL, and the same index picks the builder in proto.
     */
    private static final int[] TYPES = {25, 26, 27, 28, 0};
    private static final String[] NAMES = {"AesEaxKey", "AesGcmKey", "AesGcmSivKey", "ChaCha20Poly1305Key", "XChaCha20Poly1305Key"};

    @BeforeClass
    public static void registerTink() throws Exception {
        AeadConfig.register();
        // AeadConfig leaves out AES-GCM-SIV where the JCE lacks it.
        java.lang.reflect.Method register = Class.forName("com.google.crypto.tink.aead.AesGcmSivProtoSerialization").getMethod("register");
        register.setAccessible(true);
        register.invoke(null);
    }

    /**
     * Builds the key proto for index i with keySize bytes all set to 7. Only the EAX key carries
     * an IV size, and any index above 3 falls through to XChaCha20Poly1305.
     */
    private static ByteString proto(int i, int version, int keySize, int ivSize) {
        byte[] b = new byte[keySize];
        Arrays.fill(b, (byte) 7);
        ByteString k = ByteString.copyFrom(b);
        return (i == 0 ? AesEaxKey.newBuilder().setVersion(version).setKeyValue(k).setParams(AesEaxParams.newBuilder().setIvSize(ivSize)).build()
                : i == 1 ? AesGcmKey.newBuilder().setVersion(version).setKeyValue(k).build()
                : i == 2 ? AesGcmSivKey.newBuilder().setVersion(version).setKeyValue(k).build()
                : i == 3 ? ChaCha20Poly1305Key.newBuilder().setVersion(version).setKeyValue(k).build()
                : XChaCha20Poly1305Key.newBuilder().setVersion(version).setKeyValue(k).build()).toByteString();
    }

    private static ProtoKeySerialization of(String name, ByteString value, OutputPrefixType prefix) throws GeneralSecurityException {
        // The type URL is the Tink prefix plus the name. A RAW key gets no id, and every other
        // prefix gets the id 0x2a.
        return ProtoKeySerialization.create("type.googleapis.com/google.crypto.tink." + name, value,
                KeyMaterialType.SYMMETRIC, prefix, prefix == RAW ? null : 0x2a);
    }

    private static Key parse(int i, ByteString value, OutputPrefixType prefix) throws GeneralSecurityException {
        // Each parse uses a fresh handler built with the selector for index i, so the selector
        // alone decides which key type is read.
        return new KeyParserAndInsetsHandler(TYPES[i]).parseKey(of(NAMES[i], value, prefix), ACCESS);
    }

    @Test
    public void insetsListenerPadsTheViewFromItsTypeMask() {
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 4))
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 50))
                .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.of(8, 0, 0, 0)).build();
        // {type, left, top, right, bottom}: one type for each mask, and 10, which leaves the padding.
        int[][] cases = {{12, 1, 2, 3, 4}, {2, 1, 2, 3, 50}, {13, 8, 2, 3, 4}, {7, 8, 2, 3, 50}, {21, 1, 2, 3, 50}, {10, 9, 9, 9, 9}};
        for (int[] c : cases) {
            View view = new View(RuntimeEnvironment.getApplication());
            // Padding starts at 9 on every side, so the type 10 case, which must leave the view
            // untouched, can be told apart from a reset to zero.
            view.setPadding(9, 9, 9, 9);
            // The listener must hand back the very insets object it received.
            assertSame(insets, new KeyParserAndInsetsHandler(c[0]).onApplyWindowInsets(view, insets));
            // The last four values of each row are compared in left, top, right, bottom order. The
            // type goes into the message so a failing row can be identified.
            assertArrayEquals("type " + c[0], Arrays.copyOfRange(c, 1, 5),
                    new int[] {view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()});
        }
    }

    /** Each key type parses, under every prefix, to the key Tink's own parser makes, and is checked like Tink. */
    @Test
    public void parseKeyReadsEachAeadKeyTypeLikeTink() throws GeneralSecurityException {
        // Key sizes by index: 24 for EAX, 32 for GCM, 16 for GCM-SIV and 32 for both ChaCha
        // variants.
        int[] keySizes = {24, 32, 16, 32, 32};
        for (int i = 0; i < 5; i++) {
            // An effectively final copy of i for the lambdas below.
            int n = i;
            for (OutputPrefixType prefix : new OutputPrefixType[] {TINK, CRUNCHY, LEGACY, RAW}) {
                ProtoKeySerialization s = of(NAMES[i], proto(i, 0, keySizes[i], 16), prefix);
                // The expected key comes from Tink's global registry for the very same
                // serialization, so any difference in parameters, key bytes or id makes equalsKey
                // fail.
                Key expected = MutableSerializationRegistry.globalInstance().parseKey(s, ACCESS);
                assertTrue(NAMES[i] + " " + prefix, expected.equalsKey(parse(i, s.getValue(), prefix)));
            }
            // A wrong type URL is unchecked; a non-zero version is refused before the size and the prefix.
            assertThrows(NAMES[i], IllegalArgumentException.class, () -> new KeyParserAndInsetsHandler(TYPES[n])
                    .parseKey(of("HmacKey", proto(n, 0, 32, 16), TINK), ACCESS));
            // Both the size 17 and UNKNOWN_PREFIX are invalid here too, so only the version
            // message shows which check runs first.
            assertEquals("Only version 0 keys are accepted", assertThrows(GeneralSecurityException.class,
                    () -> parse(n, proto(n, 1, 17, 16), UNKNOWN_PREFIX)).getMessage());
            // With a valid version and size, UNKNOWN_PREFIX is rejected with its enum number in
            // the message.
            assertEquals("Unable to parse OutputPrefixType: 0", assertThrows(GeneralSecurityException.class,
                    () -> parse(n, proto(n, 0, 32, 16), UNKNOWN_PREFIX)).getMessage());
            // A 17-byte key is invalid for every type. The three AES types report it as
            // InvalidAlgorithmParameterException, and the ChaCha types as a plain
            // GeneralSecurityException.
            GeneralSecurityException e = assertThrows(GeneralSecurityException.class, () -> parse(n, proto(n, 0, 17, 16), TINK));
            assertEquals(NAMES[i], i < 3, e instanceof InvalidAlgorithmParameterException);
        }
        // AES-GCM-SIV takes no 24-byte key, AES-EAX IVs only 12 or 16 bytes.
        assertThrows(InvalidAlgorithmParameterException.class, () -> parse(2, proto(2, 0, 24, 16), TINK));
        assertThrows(GeneralSecurityException.class, () -> parse(0, proto(0, 0, 16, 8), TINK));
    }

    /**
     * Everything except state, attempts, interval, period count and progress is fixed, so records
     * differ only in what the test varies. A zero interval also leaves the following duration at
     * 0.
     */
    private static WorkSpec.WorkInfoPojo record(WorkInfo.State state, int attempts, long interval, int periods, List<Data> progress) {
        return new WorkSpec.WorkInfoPojo(UUID.randomUUID().toString(), state, new Data.Builder().putInt("out", 1).build(),
                5_000L, interval, interval == 0 ? 0 : 600_000L, Constraints.NONE, attempts, BackoffPolicy.LINEAR, 30_000L,
                1_000L, periods, 2, Long.MAX_VALUE, -256, List.of("tag"), progress);
    }

    /** Records map in order to the WorkInfo WorkManager makes of them, with the first progress entry; null stays null. */
    @Test
    public void toRecordListMapsEachRecordToItsWorkInfo() {
        Data first = new Data.Builder().putInt("p", 1).build();
        List<WorkSpec.WorkInfoPojo> records = List.of(
                record(WorkInfo.State.ENQUEUED, 2, 0, 0, List.of(first, Data.EMPTY)),
                record(WorkInfo.State.ENQUEUED, 0, 900_000L, 0, List.of()),
                record(WorkInfo.State.RUNNING, 1, 900_000L, 3, List.of()));
        // The result is typed only as a list, so its entries are cast to WorkInfo below.
        List<?> infos = new KeyParserAndInsetsHandler(0).toRecordList(records);
        // Order matters: the i-th WorkInfo must equal the i-th record's own toWorkInfo.
        assertEquals(List.of(records.get(0).toWorkInfo(), records.get(1).toWorkInfo(), records.get(2).toWorkInfo()), infos);
        // WorkInfo.equals leaves out the progress.
        assertEquals(first, ((WorkInfo) infos.get(0)).getProgress());
        assertEquals(Data.EMPTY, ((WorkInfo) infos.get(1)).getProgress());
        // The record built with Long.MAX_VALUE reports it as its next schedule time.
        assertEquals(Long.MAX_VALUE, ((WorkInfo) infos.get(2)).getNextScheduleTimeMillis());
        // A null input list yields null rather than an empty list.
        assertNull(new KeyParserAndInsetsHandler(0).toRecordList(null));
    }
}
