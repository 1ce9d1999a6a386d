/*
 * Checks the start in two parts against the in-memory key store that TestVEVideoElements installs.
 * The key tests remove or reuse that provider, run onCreate again and compare the stored token and
 * the decrypted key across the two starts. The permission tests answer the splash's request
 * through the activity intents Robolectric records, then drive the dialogs it shows. Robolectric
 * builds a fresh application for each test, so the token a test reads was written by that test's
 * own start.
 */
package com.velnorel.videoelements;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;
import app.editor2.PreferenceStore;
import app.editor2.SecureStore;
import io.realm.Realm;
import java.security.Provider;
import java.security.Security;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: VEVideoElements' key and Realm setup, and the splash screen's permissions. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The order the splash is expected to request them in; refuseWithRationale compares the
     * requested array with this one element by element.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
    /**
     * One denial for each entry of MEDIA, because the results must line up with the requested
     * names.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
            PackageManager.PERMISSION_DENIED};

    @Test
    public void withoutAKeyStoreTheStartStopsBeforeSettingRealmUp() {
        VEVideoElements app = (VEVideoElements) RuntimeEnvironment.getApplication();
        // Kept so the finally block can register the same provider again, whatever the outcome.
        Provider keyStore = Security.getProvider("AndroidKeyStore");
        Security.removeProvider("AndroidKeyStore");
        // Cleared so that the assertNull below reflects only this onCreate call.
        Realm.o = null;
        try {
            // onCreate already ran once when Robolectric built the application; this second run,
            // without the provider, is the one expected to throw.
            app.onCreate();
            fail("the start went on without the Realm key");
        } catch (IllegalStateException expected) {
            assertNull(Realm.o);
        } finally {
            // Runs even when fail() throws its AssertionError, which the catch above does not
            // take.
            Security.addProvider(keyStore);
        }
    }

    @Test
    public void theStoreKeyIsMadeOnceAndRecoveredOnTheNextStart() throws Exception {
        VEVideoElements app = (VEVideoElements) RuntimeEnvironment.getApplication();
        String token = app.getSharedPreferences("preference", Context.MODE_PRIVATE).getString("public_access_id_store", null);
        byte[] key = new SecureStore(app).decrypt(app, token);
        // 64 bytes is the key length Realm requires for an encrypted Realm.
        assertEquals(64, key.length);
        // A process start: the store of the first start's app must not be reused.
        PreferenceStore.instance = null;
        // The second start must find the token and keep it: the checks below expect the same token
        // and the same decrypted key.
        app.onCreate();
        assertEquals(token, app.getSharedPreferences("preference", Context.MODE_PRIVATE).getString("public_access_id_store", null));
        assertArrayEquals(key, new SecureStore(app).decrypt(app, token));
        assertNotNull(Realm.getDefaultInstance());
    }

    @Test
    public void eachValueIsSealedUnderItsOwnIvAndAValueStoredBeforeStillOpens() throws Exception {
        VEVideoElements app = (VEVideoElements) RuntimeEnvironment.getApplication();
        // The provider registered by TestVEVideoElements; its keys map gives the test the very AES
        // key the store uses.
        TestVEVideoElements.TestKeyStoreProvider keyStore =
                (TestVEVideoElements.TestKeyStoreProvider) Security.getProvider("AndroidKeyStore");
        SecureStore store = new SecureStore(app);
        byte[] value = {1, 2, 3};
        String token = store.encrypt(app, value);
        // The same key and the same IV would give the same GCM output, so differing tokens show
        // that each call takes a new IV.
        assertNotEquals(token, store.encrypt(app, value));
        // Decrypted after a second encryption, so opening this token cannot rely on an IV kept by
        // the latest call.
        assertArrayEquals(value, store.decrypt(app, token));
        // sealed as before, under the IV kept in the preferences
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A token without an IV of its own is expected to open with this single IV from the
        // preferences.
        String iv = app.getSharedPreferences("preference", Context.MODE_PRIVATE).getString("public_access_iv_store", null);
        // A 128-bit GCM tag, with the key fetched by its alias straight from the in-memory
        // provider's map.
        cipher.init(Cipher.ENCRYPT_MODE, keyStore.keys.get("db_stroe_alias"), new GCMParameterSpec(128, Base64.decode(iv, Base64.DEFAULT)));
        // The bare Base64 ciphertext carries no IV, so decrypt must take the stored one to give
        // back 1, 2, 3.
        assertArrayEquals(value, store.decrypt(app, Base64.encodeToString(cipher.doFinal(value), Base64.DEFAULT)));
    }

    @Test
    public void grantedPermissionsGoOnToTheProjects() {
        // Granted before the splash is built, so it finds them on its first check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        VESplashScreen splash = Robolectric.buildActivity(VESplashScreen.class).setup().get();
        // No request is recorded: with everything granted, the splash is expected not to ask.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertOpensProjects(splash);
    }

    @Test
    public void aRefusalWithRationaleAsksAgainOnOkAndGoesOnWhenGranted() {
        VESplashScreen splash = refuseWithRationale();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is what tells the rationale dialog apart from the settings one.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Click Ok to continue"));

        // OK on the rationale is expected to ask again rather than finish the splash.
        clickAndIdle(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(splash.isFinishing());
        // 0 is PERMISSION_GRANTED, one for each of the three requested permissions.
        answer(splash, new int[] {0, 0, 0});
        assertOpensProjects(splash);
    }

    @Test
    public void okOnTheRationaleGoesOnWhenThePermissionsWereGrantedMeanwhile() {
        VESplashScreen splash = refuseWithRationale();
        // Granted while the dialog is up, so OK must see them already granted; assertOpensProjects
        // then requires the projects screen, not a second request, as the next started activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        clickAndIdle(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertOpensProjects(splash);
    }

    @Test
    public void aRefusalWithoutRationalePointsToSettingsAndOkCloses() {
        VESplashScreen splash = Robolectric.buildActivity(VESplashScreen.class).setup().get();
        // The rationale flag stays false, which is how the system reports a refusal it will not
        // ask about again.
        answer(splash, DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("App Permissions"));
        clickAndIdle(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        // Nothing at all is started after OK, not even a settings screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Starts the splash and refuses its request for the media permissions, the system still willing to ask again. */
    private static VESplashScreen refuseWithRationale() {
        VESplashScreen splash = Robolectric.buildActivity(VESplashScreen.class).setup().get();
        // The request must name exactly the three MEDIA permissions, in that order.
        assertArrayEquals(MEDIA, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        for (String permission : MEDIA) {
            // Set before the denial is delivered, so the flag is already true when the result
            // arrives.
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        answer(splash, DENIED);
        return splash;
    }

    private static void clickAndIdle(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // AlertDialog delivers a button's click to its listener through a message on the main
        // looper, so the looper is idled before the effects are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the splash's pending permission request, started as the system's request screen, with results. */
    private static void answer(VESplashScreen splash, int[] results) {
        // Robolectric records requestPermissions as a started activity, so taking it off the queue
        // here leaves later getNextStartedActivity calls with only what the splash started
        // afterwards.
        Intent request = shadowOf(splash).getNextStartedActivity();
        // This action confirms the taken intent is the permission request and not some other
        // screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        // new Intent(request) keeps the requested permission names, so the names and the results
        // extra reach the activity together, as the system's request screen returns them.
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK,
                new Intent(request).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Runs whatever handling of the result was posted before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpensProjects(VESplashScreen splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        // It must be the very next started activity, so no further request may come in between.
        assertEquals(VEProjectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
