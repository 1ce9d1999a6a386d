/*
 * Sets up the app's encrypted Realm at startup. A 64-byte key is read from the preferences through
 * SecureStore.decrypt. When none is stored or it decrypts to null, a new key is made with
 * SecureRandom, encrypted and saved under public_access_id_store. Realm is then initialised, and a
 * configuration using that key is built and stored in Realm.o. A missing key or a failed
 * configuration stops onCreate with an IllegalStateException.
 */
package com.velnorel.videoelements;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import io.realm.BaseRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import app.editor2.PreferenceStore;
import app.editor2.SecureStore;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class VEVideoElements extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // 64-byte Realm encryption key, kept encrypted in the preferences
        byte[] pbsKey = null;
        try {
            SecureStore secureStore = new SecureStore(this);
            // The shared PreferenceStore is created here when no instance exists yet.
            if(PreferenceStore.instance == null) {
                PreferenceStore.instance = new PreferenceStore(this);
            }
            PreferenceStore preferenceStore = PreferenceStore.instance;
            String encryptedToken = preferenceStore.getPublicAccessId();
            // A null or empty stored value leads to a new key.
            if(encryptedToken == null || encryptedToken.isEmpty()) {
                byte[] newKey = new byte[64];

                (new SecureRandom()).nextBytes(newKey);
                encryptedToken = secureStore.encrypt(this, newKey);
                SharedPreferences preferences = preferenceStore.preferences;
                // When preferences is null the new key is used for this run but not saved, so the
                // next start will not find it and makes another one.
                if(preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("public_access_id_store", encryptedToken);
                    // commit writes synchronously, so the key is stored before the Realm is
                    // configured with it.
                    editor.commit();
                }
                pbsKey = newKey;
            }
            else {
                pbsKey = secureStore.decrypt(this, encryptedToken);

                // A stored value that decrypts to null is replaced the same way. A Realm file
                // written with the old key cannot be opened with the new one.
                if(pbsKey == null) {
                    byte[] newKey = new byte[64];

                    (new SecureRandom()).nextBytes(newKey);
                    encryptedToken = secureStore.encrypt(this, newKey);
                    SharedPreferences preferences = preferenceStore.preferences;
                    if(preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("public_access_id_store", encryptedToken);
                        editor.commit();
                    }
                    pbsKey = newKey;
                }
            }
        }
        catch(NoSuchProviderException e) {
            e.printStackTrace();
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch(InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        catch(KeyStoreException e) {
            e.printStackTrace();
        }
        catch(CertificateException e) {
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        catch(NoSuchPaddingException e) {
            e.printStackTrace();
        }
        catch(IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        catch(BadPaddingException e) {
            e.printStackTrace();
        }
        // Without its key the encrypted Realm can't be opened: the start stops here, with the cause printed above.
        if(pbsKey == null) {
            throw new IllegalStateException("The Realm key could not be made or read");
        }

        try {
            synchronized(Realm.class) {
                Realm.init(this);
            }
            RealmConfiguration.Builder builder = new RealmConfiguration.Builder(BaseRealm.j);
            builder.b = "video-elements";
            builder.d = 0L;
            builder.encryptionKey(pbsKey);
            RealmConfiguration config = builder.build();
            // The configuration is written to Realm.o while holding the Realm.n lock.
            synchronized(Realm.n) {
                Realm.o = config;
            }
        }
        catch(Exception e) {
            // Any failure is logged and then rethrown wrapped, so the app does not keep running
            // without this configuration.
            Log.d("Tag", e.toString());
            throw new IllegalStateException("Realm's default configuration could not be set", e);
        }
    }
}
