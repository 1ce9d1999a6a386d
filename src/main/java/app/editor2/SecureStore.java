/*
 * Encrypts and decrypts byte values with AES-GCM under a key tied to the Android keystore alias
 * "db_stroe_alias". The constructor must run first. It makes sure the keystore holds an AES key on
 * API 23 and up, or an RSA pair on older devices. It also saves a fallback 12-byte IV in the
 * "preference" shared preferences and, on older devices, a random AES key wrapped with the RSA
 * public key. encrypt and decrypt then pick the key the same way by API level. encrypt writes
 * "iv:ciphertext", and decrypt reads either that form or bare ciphertext under the saved IV.
 */
package app.editor2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public final class SecureStore {
    public KeyStore keyStore;

    public SecureStore(Context context) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        this.keyStore = KeyStore.getInstance("AndroidKeyStore");
        this.keyStore.load(null);

        int apiVersion = Build.VERSION.SDK_INT;
        boolean hasKey = this.keyStore.containsAlias("db_stroe_alias");
        if (apiVersion >= 23) {
            if (!hasKey) {
                KeyGenerator keygen = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                // Randomized encryption is turned off because encrypt supplies its own IV through
                // GCMParameterSpec, and the keystore would otherwise refuse a caller-given IV for
                // encryption.
                keygen.init(new KeyGenParameterSpec.Builder("db_stroe_alias", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(new String[]{KeyProperties.BLOCK_MODE_GCM}).setEncryptionPaddings(new String[]{KeyProperties.ENCRYPTION_PADDING_NONE}).setRandomizedEncryptionRequired(false).build());
                keygen.generateKey();
            }
        } else if (!hasKey) {
            // Older devices: an RSA key pair in the keystore wraps a locally stored AES key
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The self-signed certificate for the RSA pair is valid from now for 30 years.
            end.add(Calendar.YEAR, 30);
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context).setAlias("db_stroe_alias").setSubject(new X500Principal("CN=db_stroe_alias")).setSerialNumber(BigInteger.TEN).setStartDate(start.getTime()).setEndDate(end.getTime()).build();
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            generator.initialize(spec);
            generator.generateKeyPair();
        }
        SharedPreferences pref = context.getSharedPreferences("preference", 0);
        String publicAccessIVStore = pref.getString("public_access_iv_store", null);
        if (publicAccessIVStore == null) {
            // 12 random bytes encode to 16 Base64 characters, plus the line break DEFAULT adds.
            // The IV is written once and reused by every later construction.
            publicAccessIVStore = Base64.encodeToString(new SecureRandom().generateSeed(12), Base64.DEFAULT);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("public_access_iv_store", publicAccessIVStore);
            edit.apply();
        }
        if (apiVersion < 23) {
            try {
                // Failures here are printed and not rethrown, so construction still completes;
                // loadSecretKey then depends on the wrapped key having been saved.
                storeWrappedKey(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final byte[] decrypt(Context context, String cipherText) throws UnsupportedEncodingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SharedPreferences shared_pref = context.getSharedPreferences("preference", 0);

        String publicAccessIVStore = shared_pref.getString("public_access_iv_store", null);
        // A value carries its own IV before a ':'; one stored before that was sealed under the stored IV
        int ivEnd = cipherText.indexOf(':');
        // Base64 output contains no ':' character, so the first ':' always separates the
        // 16-character IV from the ciphertext.
        if (ivEnd >= 0) {
            publicAccessIVStore = cipherText.substring(0, ivEnd);
            cipherText = cipherText.substring(ivEnd + 1);
        }
        Cipher decrypt_cipher;
        if (Build.VERSION.SDK_INT >= 23) {
            decrypt_cipher = Cipher.getInstance("AES/GCM/NoPadding");
            try {
                this.keyStore = KeyStore.getInstance("AndroidKeyStore");
                this.keyStore.load(null);
                SecretKey secretKey = (SecretKey) this.keyStore.getKey("db_stroe_alias", null);
                byte[] iv = Base64.decode(publicAccessIVStore, Base64.DEFAULT);
                // Mode 2 is Cipher.DECRYPT_MODE. 128 is the GCM tag length in bits, so the last 16
                // bytes of the decoded data are the tag that doFinal checks.
                decrypt_cipher.init(2, secretKey, new GCMParameterSpec(128, iv));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            decrypt_cipher = Cipher.getInstance("AES/GCM/NoPadding");
            try {
                // Older devices unwrap the AES key from preferences on every call.
                decrypt_cipher.init(2, loadSecretKey(context), new GCMParameterSpec(128, Base64.decode(publicAccessIVStore, Base64.DEFAULT)));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        byte[] encryptData = Base64.decode(cipherText.getBytes("UTF-8"), Base64.DEFAULT);
        // doFinal throws a BadPaddingException subclass when the tag does not match, for example
        // under the wrong IV or with altered text.
        return decrypt_cipher.doFinal(encryptData);
    }

    public final String encrypt(Context context, byte[] data) throws NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A fresh IV for each value, as GCM needs; it is kept with the value
        String publicAccessIVStore = Base64.encodeToString(new SecureRandom().generateSeed(12), Base64.NO_WRAP);
        Cipher encrypt_cipher;
        if (Build.VERSION.SDK_INT >= 23) {
            encrypt_cipher = Cipher.getInstance("AES/GCM/NoPadding");
            try {
                this.keyStore = KeyStore.getInstance("AndroidKeyStore");
                this.keyStore.load(null);
                SecretKey secretKey = (SecretKey) this.keyStore.getKey("db_stroe_alias", null);
                byte[] iv = Base64.decode(publicAccessIVStore, Base64.DEFAULT);
                // Mode 1 is Cipher.ENCRYPT_MODE.
                encrypt_cipher.init(1, secretKey, new GCMParameterSpec(128, iv));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            encrypt_cipher = Cipher.getInstance("AES/GCM/NoPadding");
            try {
                encrypt_cipher.init(1, loadSecretKey(context), new GCMParameterSpec(128, Base64.decode(publicAccessIVStore, Base64.DEFAULT)));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // NO_WRAP keeps the IV free of line breaks, so nothing sits between it and the ':'. For
        // example, 5 data bytes become 5 + 16 tag bytes = 21 bytes. These encode to 28 Base64
        // characters plus a trailing line break, after the 16-character IV and the ':'.
        return publicAccessIVStore + ":" + Base64.encodeToString(encrypt_cipher.doFinal(data), Base64.DEFAULT);
    }

    public final void storeWrappedKey(Context context) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, NoSuchPaddingException {
        SharedPreferences shared_pref = context.getSharedPreferences("preference", 0);
        // The wrapped key is made only when the preference is absent, so repeated construction
        // keeps one key. If that entry is removed, a new key is generated, and values sealed under
        // the old one no longer decrypt.
        if (shared_pref.getString("public_access_id_store", null) == null) {
            // 16 bytes gives an AES-128 key.
            byte[] nonWrappedKey = new byte[16];
            new SecureRandom().nextBytes(nonWrappedKey);
            KeyStore.Entry entry = this.keyStore.getEntry("db_stroe_alias", null);

            Cipher inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            // Mode 1 with the certificate's public key wraps the key, and only the keystore's
            // private key can unwrap it.
            inputCipher.init(1, ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey());

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, inputCipher);
            cipherOutputStream.write(nonWrappedKey);
            // Closing the stream runs the RSA cipher's final step; only after this does the buffer
            // hold the wrapped bytes.
            cipherOutputStream.close();

            String key = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
            SharedPreferences.Editor editor = shared_pref.edit();
            editor.putString("public_access_id_store", key);
            editor.apply();
        }
    }

    /**
     * Reverses storeWrappedKey: it decodes the saved wrapped key, decrypts it with the RSA private
     * key and returns the 16 recovered bytes as an AES key. It needs keyStore to have been loaded
     * by the constructor and the preference to hold the wrapped key.
     */
    public final SecretKeySpec loadSecretKey(Context context) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, NoSuchPaddingException {
        SharedPreferences shared_pref = context.getSharedPreferences("preference", 0);
        byte[] saved = Base64.decode(shared_pref.getString("public_access_id_store", null), Base64.DEFAULT);

        KeyStore.Entry entry = this.keyStore.getEntry("db_stroe_alias", null);

        Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
        output.init(2, ((KeyStore.PrivateKeyEntry) entry).getPrivateKey());

        CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(saved), output);

        ArrayList values = new ArrayList();
        // Reads one byte at a time until the stream reports end of data, boxing each byte into the
        // list before it is copied to an array.
        while (true) {
            int nextByte = cipherInputStream.read();
            if (nextByte == -1) {
                break;
            }
            values.add((byte) nextByte);
        }

        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = ((Byte) values.get(i)).byteValue();
        }
        return new SecretKeySpec(bytes, "AES");
    }
}
