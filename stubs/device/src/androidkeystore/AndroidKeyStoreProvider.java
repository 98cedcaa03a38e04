// Stand-in for Android's hardware-backed key store, the JCA provider "AndroidKeyStore" that a device has and the host
// JVM under Robolectric doesn't (a device part, not rebuilt). AES keys made through KeyGenerator("AES",
// "AndroidKeyStore") with a KeyGenParameterSpec are kept in memory under their alias for the life of the JVM, as a
// device keeps them across the app's restarts, and are used through the JDK's ciphers. User authentication is not
// enforced. Tests and the start call install().
package androidkeystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();
    private static final Map<String, Date> CREATED = new ConcurrentHashMap<>();

    private AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in of the device key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    /** Each Robolectric sandbox loads its own android classes, so a provider installed by another sandbox is replaced. */
    public static synchronized void install() {
        Provider installed = Security.getProvider("AndroidKeyStore");
        if (installed != null && installed.getClass() == AndroidKeyStoreProvider.class) return;
        if (installed != null) Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    public static final class Generator extends KeyGeneratorSpi {
        private String alias;
        private int keySize = 256;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("AndroidKeyStore keys need a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Only the alias and key size are read; the spec's purposes, block modes and paddings,
            // which Android's key store enforces when the key is used, are ignored.
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            if (spec.getKeySize() > 0) keySize = spec.getKeySize();
            if (random != null) this.random = random;
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("AndroidKeyStore keys need a KeyGenParameterSpec");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[keySize / 8];
            random.nextBytes(bytes);
            // Android's key store gives an opaque key whose getEncoded returns null and whose
            // bytes stay inside the store; this stub returns a SecretKeySpec holding the raw
            // bytes.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, key);
            CREATED.put(alias, new Date());
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return CREATED.get(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the AndroidKeyStore KeyGenerator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the AndroidKeyStore KeyGenerator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            // Android's key store accepts trusted certificate entries; this stub refuses them.
            throw new UnsupportedOperationException("no certificate entries");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
            CREATED.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * Android's key store throws UnsupportedOperationException on store; this stub does
         * nothing.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
