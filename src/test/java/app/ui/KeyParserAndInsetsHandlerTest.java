package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.impl.model.WorkSpec;

import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.Key;
import com.google.crypto.tink.SecretKeyAccess;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.internal.MutableSerializationRegistry;
import com.google.crypto.tink.internal.ProtoKeySerialization;
import com.google.crypto.tink.proto.AesEaxKey;
import com.google.crypto.tink.proto.AesEaxParams;
import com.google.crypto.tink.proto.AesGcmKey;
import com.google.crypto.tink.proto.AesGcmSivKey;
import com.google.crypto.tink.proto.ChaCha20Poly1305Key;
import com.google.crypto.tink.proto.KeyData.KeyMaterialType;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.proto.XChaCha20Poly1305Key;
import com.google.crypto.tink.shaded.protobuf.ByteString;

import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyParserAndInsetsHandlerTest {
    private static final SecretKeyAccess ACCESS = InsecureSecretKeyAccess.get();
    private static final OutputPrefixType[] PREFIXES = {
        OutputPrefixType.TINK, OutputPrefixType.CRUNCHY, OutputPrefixType.LEGACY, OutputPrefixType.RAW,
    };

    /** Builds a key proto of one type from its version and key size. */
    private interface KeyProto {
        ByteString make(int version, int keySize);
    }

    /** Handler type, type URL name and proto of each AEAD key; type 0 stands for "any other". */
    private static final Object[][] KEYS = {
        {25, "AesEaxKey", (KeyProto) (v, n) -> AesEaxKey.newBuilder().setVersion(v).setKeyValue(bytes(n))
                .setParams(AesEaxParams.newBuilder().setIvSize(16)).build().toByteString()},
        {26, "AesGcmKey", (KeyProto) (v, n) -> AesGcmKey.newBuilder().setVersion(v).setKeyValue(bytes(n)).build().toByteString()},
        {27, "AesGcmSivKey", (KeyProto) (v, n) -> AesGcmSivKey.newBuilder().setVersion(v).setKeyValue(bytes(n)).build().toByteString()},
        {28, "ChaCha20Poly1305Key", (KeyProto) (v, n) -> ChaCha20Poly1305Key.newBuilder().setVersion(v).setKeyValue(bytes(n)).build().toByteString()},
        {0, "XChaCha20Poly1305Key", (KeyProto) (v, n) -> XChaCha20Poly1305Key.newBuilder().setVersion(v).setKeyValue(bytes(n)).build().toByteString()},
    };

    @BeforeClass
    public static void registerTink() throws Exception {
        AeadConfig.register();
        // AeadConfig leaves out AES-GCM-SIV where the JCE lacks it, so its (package-private) parser is registered here.
        Method register = Class.forName("com.google.crypto.tink.aead.AesGcmSivProtoSerialization").getMethod("register");
        register.setAccessible(true);
        register.invoke(null);
    }

    private static ByteString bytes(int size) {
        byte[] value = new byte[size];
        for (int i = 0; i < size; i++) value[i] = (byte) (i * 7 + 1);
        return ByteString.copyFrom(value);
    }

    private static ProtoKeySerialization serialization(String name, ByteString value, OutputPrefixType prefix)
            throws GeneralSecurityException {
        return ProtoKeySerialization.create("type.googleapis.com/google.crypto.tink." + name, value,
                KeyMaterialType.SYMMETRIC, prefix, prefix == OutputPrefixType.RAW ? null : 0x2a);
    }

    private static Key parse(Object[] key, ByteString value, OutputPrefixType prefix) throws GeneralSecurityException {
        return new KeyParserAndInsetsHandler((Integer) key[0]).parseKey(serialization((String) key[1], value, prefix), ACCESS);
    }

    private static ByteString proto(Object[] key, int version, int keySize) {
        return ((KeyProto) key[2]).make(version, keySize);
    }

    @Test
    public void insetsListenerPadsTheViewFromItsTypeMask() {
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 4))
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 50))
                .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.of(8, 0, 0, 0))
                .build();
        // {type, left, top, right, bottom}: one type for each mask, and 10, which leaves the padding.
        int[][] cases = {
            {12, 1, 2, 3, 4}, {2, 1, 2, 3, 50}, {13, 8, 2, 3, 4}, {7, 8, 2, 3, 50}, {21, 1, 2, 3, 50}, {10, 9, 9, 9, 9},
        };
        for (int[] c : cases) {
            View view = new View(RuntimeEnvironment.getApplication());
            view.setPadding(9, 9, 9, 9);
            assertSame(insets, new KeyParserAndInsetsHandler(c[0]).onApplyWindowInsets(view, insets));
            int[] padding = {view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};
            assertArrayEquals("type " + c[0], Arrays.copyOfRange(c, 1, 5), padding);
        }
    }

    /** Each key type, under every prefix type, parses to the key Tink's own parser makes. */
    @Test
    public void parseKeyReadsEachAeadKeyTypeLikeTink() throws GeneralSecurityException {
        int[] keySizes = {24, 32, 16, 32, 32};
        for (int i = 0; i < KEYS.length; i++) {
            for (OutputPrefixType prefix : PREFIXES) {
                ProtoKeySerialization s = serialization((String) KEYS[i][1], proto(KEYS[i], 0, keySizes[i]), prefix);
                Key expected = MutableSerializationRegistry.globalInstance().parseKey(s, ACCESS);
                assertTrue(KEYS[i][1] + " " + prefix, expected.equalsKey(parse(KEYS[i], s.getValue(), prefix)));
            }
        }
    }

    /** A wrong type URL is an unchecked IllegalArgumentException, not a GeneralSecurityException. */
    @Test
    public void parseKeyRejectsAWrongTypeUrl() throws GeneralSecurityException {
        for (Object[] key : KEYS) {
            ProtoKeySerialization s = serialization("HmacKey", proto(key, 0, 32), OutputPrefixType.TINK);
            KeyParserAndInsetsHandler parser = new KeyParserAndInsetsHandler((Integer) key[0]);
            assertThrows((String) key[1], IllegalArgumentException.class, () -> parser.parseKey(s, ACCESS));
        }
    }

    /** A non-zero version is refused before the key size or the prefix is looked at. */
    @Test
    public void parseKeyRejectsANonZeroVersionFirst() {
        for (Object[] key : KEYS) {
            GeneralSecurityException e = assertThrows((String) key[1], GeneralSecurityException.class,
                    () -> parse(key, proto(key, 1, 17), OutputPrefixType.UNKNOWN_PREFIX));
            assertEquals("Only version 0 keys are accepted", e.getMessage());
        }
    }

    /** AES keys take 16, 24 or 32 bytes (GCM-SIV not 24), EAX IVs 12 or 16; ChaCha keys 32. */
    @Test
    public void parseKeyRejectsABadKeySize() {
        for (Object[] key : Arrays.copyOf(KEYS, 3)) {
            assertThrows((String) key[1], InvalidAlgorithmParameterException.class,
                    () -> parse(key, proto(key, 0, 17), OutputPrefixType.UNKNOWN_PREFIX));
        }
        assertThrows(InvalidAlgorithmParameterException.class, () -> parse(KEYS[2], proto(KEYS[2], 0, 24), OutputPrefixType.TINK));
        ByteString badIv = AesEaxKey.newBuilder().setKeyValue(bytes(16)).setParams(AesEaxParams.newBuilder().setIvSize(8)).build().toByteString();
        assertThrows(GeneralSecurityException.class, () -> parse(KEYS[0], badIv, OutputPrefixType.TINK));
        for (Object[] key : Arrays.copyOfRange(KEYS, 3, 5)) {
            assertThrows((String) key[1], GeneralSecurityException.class, () -> parse(key, proto(key, 0, 16), OutputPrefixType.TINK));
        }
    }

    @Test
    public void parseKeyRejectsAnUnknownPrefix() {
        for (Object[] key : KEYS) {
            GeneralSecurityException e = assertThrows((String) key[1], GeneralSecurityException.class,
                    () -> parse(key, proto(key, 0, 32), OutputPrefixType.UNKNOWN_PREFIX));
            assertEquals("Unable to parse OutputPrefixType: 0", e.getMessage());
        }
    }

    private static WorkSpec.WorkInfoPojo record(WorkInfo.State state, int attempts, long interval, int periods, List<Data> progress) {
        return new WorkSpec.WorkInfoPojo(UUID.randomUUID().toString(), state, new Data.Builder().putInt("out", 1).build(),
                5_000L, interval, interval == 0 ? 0 : 600_000L, Constraints.NONE, attempts, BackoffPolicy.LINEAR, 30_000L,
                1_000L, periods, 2, Long.MAX_VALUE, -256, List.of("tag"), progress);
    }

    /** Records map in order to the WorkInfo WorkManager makes of them, with the first progress entry. */
    @Test
    public void toRecordListMapsEachRecordToItsWorkInfo() {
        Data first = new Data.Builder().putInt("p", 1).build();
        Data second = new Data.Builder().putInt("p", 2).build();
        List<WorkSpec.WorkInfoPojo> records = List.of(
                record(WorkInfo.State.ENQUEUED, 2, 0, 0, List.of(first, second)),
                record(WorkInfo.State.ENQUEUED, 0, 900_000L, 0, List.of()),
                record(WorkInfo.State.RUNNING, 1, 900_000L, 3, List.of()));
        List<?> infos = new KeyParserAndInsetsHandler(0).toRecordList(records);
        assertEquals(List.of(records.get(0).toWorkInfo(), records.get(1).toWorkInfo(), records.get(2).toWorkInfo()), infos);
        // WorkInfo.equals leaves out the progress.
        assertEquals(first, ((WorkInfo) infos.get(0)).getProgress());
        assertEquals(Data.EMPTY, ((WorkInfo) infos.get(1)).getProgress());
        assertEquals(Long.MAX_VALUE, ((WorkInfo) infos.get(2)).getNextScheduleTimeMillis());
    }

    @Test
    public void toRecordListOfNullIsNull() {
        assertNull(new KeyParserAndInsetsHandler(0).toRecordList(null));
    }
}
