/*
 * Stores one secret string in the "solmeren-vault" preferences as Base64 text of the cipher's IV
 * followed by the AES-GCM output. put encrypts with key(), prefixes the IV and saves the text with
 * commit. get decodes the text, splits off the first 12 bytes as the IV and decrypts the rest.
 * key() returns the secret key already stored under the alias, or generates a 256-bit AES-GCM key
 * there on first use. Errors are logged and returned as null or false, never thrown.
 */
package app.solmeren;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import unnamed.AppUtils2;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;

// Keeps one string in the preferences, encrypted with AES-GCM under a key held in the
// Android Keystore. get/put work synchronously.
public final class KeyVault {
    public static final KeyVault INSTANCE = new KeyVault();
    private static final String PREFS = "solmeren-vault";
    private static final String VALUE = "value";
    private static final String ALIAS = "solmeren-store-wrap";

    private KeyVault() {
    }

    // The stored string — null when empty or unreadable.
    public static final String get() {
        String stored = INSTANCE.prefs().getString(VALUE, null);
        if (stored == null) {
            return null;
        }
        try {
            // NO_WRAP is the same flag put uses to encode.
            byte[] all = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKey key = INSTANCE.key();
            // The first 12 bytes are the IV, the rest is the ciphertext.
            ArraysKt.copyOfRangeToIndexCheck(12, all.length);
            byte[] iv = Arrays.copyOfRange(all, 0, 12);
            // Mode 2 is decrypt; the 128-bit tag length matches the default GCM tag that put's
            // parameterless encryption produces.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
            // A value that is too short or has been altered fails here, and the catch returns
            // null, so damaged data reads as if nothing were stored.
            return new String(cipher.doFinal(all, 12, all.length - 12), Charsets.UTF_8);
        } catch (Exception e) {
            Log.w("Solmeren", "the key vault could not be opened", e);
            return null;
        }
    }

    // Stores a string; false when the keystore could not take it.
    public static final boolean put(String blob) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            KeyVault vault = INSTANCE;
            // Mode 1 is encrypt; no IV is passed, so the cipher creates a fresh one each time,
            // which getIV then reads back.
            cipher.init(Cipher.ENCRYPT_MODE, vault.key());
            byte[] iv = cipher.getIV();
            byte[] sealed = cipher.doFinal(blob.getBytes(Charsets.UTF_8));
            // For a 12-byte IV and 20 bytes of text, sealed is 36 bytes (text plus a 16-byte
            // tag), length is 48, and the ciphertext is copied in from index 12.
            int length = iv.length + sealed.length;
            // The IV followed by the ciphertext.
            byte[] result = Arrays.copyOf(iv, length);
            System.arraycopy(sealed, 0, result, iv.length, sealed.length);
            // commit writes before returning, and its boolean becomes put's result.
            return vault.prefs().edit().putString(VALUE, Base64.encodeToString(result, Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            Log.w("Solmeren", "the key vault could not be written", e);
            return false;
        }
    }

    /**
     * An entry of another type under the alias counts as absent, and a new key is generated under
     * that alias.
     */
    private final SecretKey key() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        KeyStore.Entry entry = keyStore.getEntry(ALIAS, null);
        if (!(entry instanceof KeyStore.SecretKeyEntry)) {
            entry = null;
        }
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) entry;
        if (secretKeyEntry != null) {
            return secretKeyEntry.getSecretKey();
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Purpose 3 combines encrypt (1) and decrypt (2); GCM, no padding and 256 bits must match
        // the transformation used in get and put.
        keyGenerator.init(new KeyGenParameterSpec.Builder(ALIAS, 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
        return keyGenerator.generateKey();
    }

    private final SharedPreferences prefs() {
        return AppUtils2.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
