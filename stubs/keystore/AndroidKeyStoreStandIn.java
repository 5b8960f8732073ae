/*
 * Registers a JCA provider named AndroidKeyStore whose KeyStore, AES KeyGenerator and EC
 * KeyPairGenerator share one static map from alias to key or key pair. install() adds it once per
 * JVM.
 */
package keystore;

import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Android's "AndroidKeyStore" JCA provider, which Robolectric lacks: AES keys and EC key
 * pairs in memory under their KeyGenParameterSpec's alias, as MasterKey, EncryptedSharedPreferences and
 * the device key use them.
 */
public final class AndroidKeyStoreStandIn extends Provider {
    private static final String NAME = "AndroidKeyStore";
    /** Alias to a SecretKey or a KeyPair. */
    static final Map<String, Object> ENTRIES = new ConcurrentHashMap<>();

    public AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "In-memory stand-in for the Android keystore");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
        put("KeyPairGenerator.EC", EcGenerator.class.getName());
    }

    public static void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
    }

    /** The alias and size of a KeyGenParameterSpec, read by name, as the spec's class may come from another class loader. */
    private static Object specValue(AlgorithmParameterSpec spec, String getter) throws InvalidAlgorithmParameterException {
        try {
            return spec.getClass().getMethod(getter).invoke(spec);
        } catch (ReflectiveOperationException e) {
            throw new InvalidAlgorithmParameterException("not a KeyGenParameterSpec: " + spec, e);
        }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int bits = 256;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("the Android keystore needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            alias = (String) specValue(params, "getKeystoreAlias");
            int size = (Integer) specValue(params, "getKeySize");
            bits = size > 0 ? size : 256;
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("the Android keystore needs a KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[bits / 8];
            random.nextBytes(bytes);
            // The key bytes are readable through getEncoded here, unlike Android keystore keys,
            // whose getEncoded returns null.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            ENTRIES.put(alias, key);
            return key;
        }
    }

    public static final class EcGenerator extends KeyPairGeneratorSpi {
        private String alias;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalStateException("the Android keystore needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            alias = (String) specValue(params, "getKeystoreAlias");
        }

        @Override
        public KeyPair generateKeyPair() {
            // The key itself comes from the JVM's own EC providers, on the P-256 curve.
            for (Provider provider : Security.getProviders("KeyPairGenerator.EC")) {
                if (provider.getName().equals(NAME)) {
                    continue;
                }
                try {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", provider);
                    // The curve is always P-256 whatever the spec asks, unlike Android, which
                    // follows the spec's key size or curve.
                    generator.initialize(new ECGenParameterSpec("secp256r1"));
                    KeyPair pair = generator.generateKeyPair();
                    ENTRIES.put(alias, pair);
                    return pair;
                } catch (Exception e) {
                    // This provider cannot make P-256 keys here; try the next.
                }
            }
            throw new IllegalStateException("no EC provider can make a P-256 key");
        }
    }

    /** A certificate that only carries the public key of a key pair entry. */
    static final class PublicKeyCertificate extends Certificate {
        private final PublicKey key;

        PublicKeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override
        public byte[] getEncoded() {
            return key.getEncoded();
        }

        @Override
        public void verify(PublicKey key) throws SignatureException {
            // Verification always fails here, while Android returns a self-signed certificate that
            // verifies.
            throw new SignatureException("the stand-in certificate is not signed");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) throws SignatureException {
            throw new SignatureException("the stand-in certificate is not signed");
        }

        @Override
        public String toString() {
            return "stand-in certificate for an " + key.getAlgorithm() + " key";
        }

        @Override
        public PublicKey getPublicKey() {
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Object entry = ENTRIES.get(alias);
            return entry instanceof KeyPair ? ((KeyPair) entry).getPrivate() : (Key) entry;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Object entry = ENTRIES.get(alias);
            return entry instanceof KeyPair ? new PublicKeyCertificate(((KeyPair) entry).getPublic()) : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // This gives the time of the call, while Android reports when the entry was made.
            return ENTRIES.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, key instanceof PrivateKey && chain != null && chain.length > 0 ? new KeyPair(chain[0].getPublicKey(), (PrivateKey) key) : key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("encoded keys are not kept");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            // Certificate entries are refused here, while the Android keystore stores trusted
            // certificates.
            throw new UnsupportedOperationException("certificates alone are not kept");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Object> entry : ENTRIES.entrySet()) {
                if (entry.getValue() instanceof KeyPair && ((KeyPair) entry.getValue()).getPublic().equals(cert.getPublicKey())) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(java.io.OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the Android keystore is not stored to a stream");
        }

        @Override
        public void engineLoad(java.io.InputStream stream, char[] password) {
            // Nothing to load: the entries live in memory.
        }
    }
}
