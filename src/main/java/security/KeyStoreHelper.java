/*
 * Provides AES secret keys by alias from one of two backends, chosen on each call by
 * useAndroidKeyStore. One is the Android KeyStore, on API 23 and up with its provider registered.
 * The other is a static in-memory map shared by every instance. hasKey, getKey and generateKey
 * take the same branch, so a key is only ever looked up in the backend that made it, and software
 * keys are lost when the process ends. Failures are logged and returned as false or null rather
 * than thrown.
 */
package security;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Creates and loads the app's secret AES keys by alias. The keys live in the Android KeyStore when
 * its provider is there and takes AES keys (API 23 and up). Where it is not (older devices, or the
 * plain JVM that runs the Robolectric tests), a software AES key is made and kept by this class
 * for the life of the process.
 */
public class KeyStoreHelper {
    private static final String logTag = "KeyStoreHelper";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * Static, so all instances see the same keys; every access synchronizes on the map itself.
     */
    private static final Map<String, SecretKey> softwareKeys = new HashMap<>();

    /**
     * @param context The caller's context; neither key store needs it
     */
    public KeyStoreHelper(Context context) {
    }

    private static boolean useAndroidKeyStore() {
        // Evaluated on every call rather than cached, so each method picks its backend on its own.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Security.getProvider(ANDROID_KEY_STORE) != null;
    }

    private static KeyStore loadAndroidKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // load(null) opens the Android KeyStore, which takes no input stream or password.
        keyStore.load(null);
        return keyStore;
    }

    /**
     * @param alias The key's alias
     * @return Whether a key with this alias exists; false if the key store cannot be read
     */
    public boolean hasKey(String alias) {
        if (!useAndroidKeyStore()) {
            synchronized (softwareKeys) {
                return softwareKeys.containsKey(alias);
            }
        }
        try {
            return loadAndroidKeyStore().containsAlias(alias);
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * @param alias    The key's alias
     * @param password The key's password; Android KeyStore keys have none, so callers pass null
     * @return The key, or null if there is none or it cannot be read
     */
    public SecretKey getKey(String alias, char[] password) {
        if (!useAndroidKeyStore()) {
            synchronized (softwareKeys) {
                // The password is ignored for software keys; an unknown alias gives null.
                return softwareKeys.get(alias);
            }
        }
        try {
            // If the alias holds an entry that is not a secret key, the cast throws
            // ClassCastException, which the catch below turns into null.
            return (SecretKey) loadAndroidKeyStore().getKey(alias, password);
        } catch (Exception e) {
            Log.e(logTag, Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Makes a new AES key under the alias, replacing any key it had.
     *
     * @param alias The key's alias
     * @param spec  The key generator's parameters, or null for a 256-bit AES key (for encrypting
     *              and decrypting with AES/GCM/NoPadding in the Android KeyStore)
     * @return The new key, or null if it cannot be made
     */
    public SecretKey generateKey(String alias, AlgorithmParameterSpec spec) {
        try {
            if (useAndroidKeyStore()) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
                if (spec == null) {
                    // Default spec: encrypt and decrypt purposes, GCM block mode, no padding,
                    // 256-bit key.
                    spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .setKeySize(256)
                            .build();
                }
                // The KeyStore stores the key under the alias named in the spec; the alias
                // argument is only used to build the default spec, so a caller's spec must name
                // the same alias.
                generator.init(spec);
                // The key stays inside the KeyStore and is not added to softwareKeys.
                return generator.generateKey();
            }
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            if (spec == null) {
                // The default software key is 256-bit AES, the same size as the KeyStore default.
                generator.init(256);
            } else {
                // A caller's spec must be one the JCE AES generator accepts; otherwise init throws
                // and the method returns null.
                generator.init(spec);
            }
            SecretKey key = generator.generateKey();
            synchronized (softwareKeys) {
                // put replaces any earlier key under this alias, so data encrypted with the old
                // key cannot be decrypted with the new one.
                softwareKeys.put(alias, key);
            }
            return key;
        } catch (GeneralSecurityException e) {
            Log.e(logTag, Log.getStackTraceString(e));
            return null;
        }
    }
}
