package com.velnorel.videoelements;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;
import app.editor2.PreferenceStore;
import app.editor2.SecureStore;
import io.realm.Realm;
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
import javax.crypto.Cipher;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: VEVideoElements' key and Realm setup, and the splash screen's permissions. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
            PackageManager.PERMISSION_DENIED};

    @Test
    public void withoutAKeyStoreTheAppStillSetsRealmsDefaultConfiguration() {
        VEVideoElements app = (VEVideoElements) RuntimeEnvironment.getApplication();
        Realm.o = null;
        app.onCreate();
        assertNotNull(Realm.getDefaultInstance());
        assertNull(app.getSharedPreferences("preference", Context.MODE_PRIVATE).getString("public_access_id_store", null));
    }

    @Test
    public void theStoreKeyIsMadeOnceAndRecoveredOnTheNextStart() throws Exception {
        VEVideoElements app = (VEVideoElements) RuntimeEnvironment.getApplication();
        Security.addProvider(new TestKeyStoreProvider());
        // A process start: the store of an earlier test's app must not be reused.
        PreferenceStore.instance = null;
        try {
            app.onCreate();
            String token = app.getSharedPreferences("preference", Context.MODE_PRIVATE).getString("public_access_id_store", null);
            byte[] key = new SecureStore(app).decrypt(app, token);
            assertEquals(64, key.length);
            app.onCreate();
            assertEquals(token, app.getSharedPreferences("preference", Context.MODE_PRIVATE).getString("public_access_id_store", null));
            assertArrayEquals(key, new SecureStore(app).decrypt(app, token));
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    @Test
    public void eachValueIsSealedUnderItsOwnIvAndAValueStoredBeforeStillOpens() throws Exception {
        VEVideoElements app = (VEVideoElements) RuntimeEnvironment.getApplication();
        TestKeyStoreProvider keyStore = new TestKeyStoreProvider();
        Security.addProvider(keyStore);
        try {
            SecureStore store = new SecureStore(app);
            byte[] value = {1, 2, 3};
            String token = store.encrypt(app, value);
            assertNotEquals(token, store.encrypt(app, value));
            assertArrayEquals(value, store.decrypt(app, token));
            // sealed as before, under the IV kept in the preferences
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            String iv = app.getSharedPreferences("preference", Context.MODE_PRIVATE).getString("public_access_iv_store", null);
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.keys.get("db_stroe_alias"), new GCMParameterSpec(128, Base64.decode(iv, Base64.DEFAULT)));
            assertArrayEquals(value, store.decrypt(app, Base64.encodeToString(cipher.doFinal(value), Base64.DEFAULT)));
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    @Test
    public void grantedPermissionsGoOnToTheProjects() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        VESplashScreen splash = Robolectric.buildActivity(VESplashScreen.class).setup().get();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertOpensProjects(splash);
    }

    @Test
    public void aRefusalWithRationaleAsksAgainOnOkAndGoesOnWhenGranted() {
        VESplashScreen splash = refuseWithRationale();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Click Ok to continue"));

        clickAndIdle(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(splash.isFinishing());
        answer(splash, new int[] {0, 0, 0});
        assertOpensProjects(splash);
    }

    @Test
    public void okOnTheRationaleGoesOnWhenThePermissionsWereGrantedMeanwhile() {
        VESplashScreen splash = refuseWithRationale();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        clickAndIdle(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertOpensProjects(splash);
    }

    @Test
    public void aRefusalWithoutRationalePointsToSettingsAndOkCloses() {
        VESplashScreen splash = Robolectric.buildActivity(VESplashScreen.class).setup().get();
        answer(splash, DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("App Permissions"));
        clickAndIdle(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Starts the splash and refuses its request for the media permissions, the system still willing to ask again. */
    private static VESplashScreen refuseWithRationale() {
        VESplashScreen splash = Robolectric.buildActivity(VESplashScreen.class).setup().get();
        assertArrayEquals(MEDIA, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        for (String permission : MEDIA) {
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        answer(splash, DENIED);
        return splash;
    }

    private static void clickAndIdle(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the splash's pending permission request, started as the system's request screen, with results. */
    private static void answer(VESplashScreen splash, int[] results) {
        Intent request = shadowOf(splash).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK,
                new Intent(request).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpensProjects(VESplashScreen splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(VEProjectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * The Android key store, which the host lacks: AES keys made by KeyGenerator under their
     * KeyGenParameterSpec alias, kept in memory and read back through KeyStore.
     */
    private static final class TestKeyStoreProvider extends Provider {
        final Map<String, Key> keys = new HashMap<>();

        TestKeyStoreProvider() {
            super("AndroidKeyStore", "1.0", "in-memory Android key store for tests");
            putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Store(keys);
                }
            });
            putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Generator(keys);
                }
            });
        }
    }

    private static final class Generator extends KeyGeneratorSpi {
        final Map<String, Key> keys;
        String alias;

        Generator(Map<String, Key> keys) {
            this.keys = keys;
        }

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
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            keys.put(alias, key);
            return key;
        }
    }

    private static final class Store extends KeyStoreSpi {
        final Map<String, Key> keys;

        Store(Map<String, Key> keys) {
            this.keys = keys;
        }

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

        @Override
        public void engineLoad(java.io.InputStream stream, char[] password) {
        }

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
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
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
