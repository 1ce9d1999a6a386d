/*
 * Installs, from the application's constructor and so before onCreate, a map-backed security
 * provider named AndroidKeyStore. Asking it for an AES KeyGenerator gives a Generator that takes
 * its alias from the KeyGenParameterSpec and puts each new key in the provider's shared map.
 * Asking it for a KeyStore gives a Store over that same map. So a key generated at the first start
 * is found again when onCreate runs a second time in the same test, while every new application
 * object brings a new, empty provider.
 */
package com.velnorel.videoelements;

import android.security.keystore.KeyGenParameterSpec;
import app.editor2.PreferenceStore;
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
import java.util.HashMap;
import java.util.Map;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app as the host starts it for the tests and StartApp (Robolectric takes "Test" + the manifest's
 * application class): each start is a process start (no store of an earlier test's app) on a device
 * with its Android key store, here an in-memory one, which VEVideoElements needs for its Realm key.
 */
public class TestVEVideoElements extends VEVideoElements {
    /**
     * Runs when Robolectric creates the application object, which happens before its onCreate, so
     * both resets are in place for the start.
     */
    public TestVEVideoElements() {
        // A static field can outlive a test in the same sandbox, hence the reset at every
        // application creation.
        PreferenceStore.instance = null;
        // Removing comes first because addProvider adds nothing when a provider of that name is
        // already installed, which would keep the previous test's provider and its keys.
        Security.removeProvider("AndroidKeyStore");
        // Added at the lowest priority; lookups that name AndroidKeyStore still reach it.
        Security.addProvider(new TestKeyStoreProvider());
    }

    /**
     * The Android key store, which the host lacks: AES keys made by KeyGenerator under their
     * KeyGenParameterSpec alias, kept in memory and read back through KeyStore.
     */
    static final class TestKeyStoreProvider extends Provider {
        /**
         * Shared by every Store and Generator this provider creates, which is how a generated key
         * becomes visible through KeyStore.
         */
        final Map<String, Key> keys = new HashMap<>();

        TestKeyStoreProvider() {
            super("AndroidKeyStore", "1.0", "in-memory Android key store for tests");
            // newInstance is overridden, so each KeyStore gets a Store bound to keys and the class
            // name given here is never used to build one by reflection.
            putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Store(keys);
                }
            });
            // Only AES is offered; this provider has no KeyGenerator service for any other
            // algorithm.
            putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Generator(keys);
                }
            });
        }
    }

    /**
     * Remembers the alias of the last init made with a spec. Generating without one stores the key
     * under a null alias, and a spec of any other type fails with a ClassCastException.
     */
    private static final class Generator extends KeyGeneratorSpi {
        final Map<String, Key> keys;
        String alias;

        Generator(Map<String, Key> keys) {
            this.keys = keys;
        }

        /**
         * Ignored, as is the key-size form below: only the spec form sets an alias, and the size
         * is fixed at generation.
         */
        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // 16 bytes, a 128-bit AES key, whatever the spec asked for; the SecureRandom handed to
            // engineInit is not used.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Stored before returning, so KeyStore.getKey finds it at once; generating again under
            // the same alias replaces the earlier key.
            keys.put(alias, key);
            return key;
        }
    }

    /**
     * Every call reads or writes the shared map directly; nothing is ever saved, so the map is the
     * only copy.
     */
    private static final class Store extends KeyStoreSpi {
        final Map<String, Key> keys;

        Store(Map<String, Key> keys) {
            this.keys = keys;
        }

        /**
         * The password is ignored, and an unknown alias gives null.
         */
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keys.keySet());
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        /**
         * Nothing to read, so load(null) is enough and any stream is ignored.
         */
        @Override
        public void engineLoad(java.io.InputStream stream, char[] password) {
        }

        /**
         * Every entry is a key entry, since byte and certificate entries are refused below.
         */
        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            keys.put(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            // Only Key objects can be stored; raw key bytes and certificates throw
            // UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        /**
         * No certificates are ever kept, so every certificate query gives null or false.
         */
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
            return null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(java.io.OutputStream stream, char[] password) {
        }
    }
}
