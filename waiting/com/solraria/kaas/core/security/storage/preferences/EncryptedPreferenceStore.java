/*
 * Sets up an EncryptedSharedPreferences-backed PreferenceStore. The constructor validates the
 * AES256_GCM master key spec and creates its Android Keystore key if it is missing. It then
 * registers the Tink deterministic AEAD and AEAD primitives and loads or creates two keysets, one
 * for preference names and one for values, each wrapped by that keystore key. Both keysets and the
 * encrypted data share the SharedPreferences file named by the decoded string mk, and the finished
 * EncryptedSharedPreferences is handed to the superclass.
 */
package com.solraria.kaas.core.security.storage.preferences;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.media.a_2;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.cipher.stream.EncodedCommand;
import com.google.crypto.tink.Aead;
import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.Registry;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.daead.AesSivKeyManager;
import com.google.crypto.tink.daead.DeterministicAeadConfig;
import com.google.crypto.tink.daead.DeterministicAeadWrapper;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.inject.Singleton;

@Singleton
public final class EncryptedPreferenceStore extends PreferenceStore {

    public EncryptedPreferenceStore(Context context)
            throws GeneralSecurityException, IOException {

        // mk names the SharedPreferences file used by both keyset managers and by the data store,
        // so changing it would orphan the existing keysets and data.
        String mk = decode("", "", "",
                (ViewConfiguration.getDoubleTapTimeout() >> 16) + 1866326778,
                (char) TextUtils.getOffsetAfter("", 0)).intern();

        KeyGenParameterSpec keyGenParameterSpec =
                MasterKeys.AES256_GCM_SPEC;

        // The spec must be 256-bit, GCM only, usable for both encrypt and decrypt (1|2 = 3), and
        // use no padding; any other spec raises IllegalArgumentException before a key is created.
        if (keyGenParameterSpec.getKeySize() != 256) {
            throw new IllegalArgumentException(a_2.a("invalid key size, want 256 bits got ")
                    .append(keyGenParameterSpec.getKeySize())
                    .append(" bits").toString());
        }
        if (!Arrays.equals(keyGenParameterSpec.getBlockModes(), new String[]{"GCM"})) {
            throw new IllegalArgumentException(a_2.a("invalid block mode, want GCM got ")
                    .append(Arrays.toString(keyGenParameterSpec.getBlockModes())).toString());
        }
        if (keyGenParameterSpec.getPurposes() != 3) {
            throw new IllegalArgumentException(a_2.a("invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got ")
                    .append(keyGenParameterSpec.getPurposes()).toString());
        }
        if (!Arrays.equals(keyGenParameterSpec.getEncryptionPaddings(), new String[]{"NoPadding"})) {
            throw new IllegalArgumentException(a_2.a("invalid padding mode, want NoPadding got ")
                    .append(Arrays.toString(keyGenParameterSpec.getEncryptionPaddings())).toString());
        }
        // A spec that requires user authentication must allow at least one second of validity,
        // because per-operation authentication is rejected here.
        if (keyGenParameterSpec.isUserAuthenticationRequired()
                && keyGenParameterSpec.getUserAuthenticationValidityDurationSeconds() < 1) {
            throw new IllegalArgumentException("per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)");
        }

        String keystoreAlias = keyGenParameterSpec.getKeystoreAlias();

        // Create the Android Keystore key known by `keyGenParameterSpec`.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore takes no input stream, but load() must still run before containsAlias
        // can be queried.
        keyStore.load(null);
        // A key is generated only when the alias is absent; later runs reuse it, and this matters
        // because a new key could not unwrap keysets that were already stored.
        if (!keyStore.containsAlias(keystoreAlias)) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(keyGenParameterSpec);
            keyGenerator.generateKey();
        }

        String masterKeyAlias = keyGenParameterSpec.getKeystoreAlias();
        EncryptedSharedPreferences.PrefKeyEncryptionScheme prefKeyEncryptionScheme =
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV;
        EncryptedSharedPreferences.PrefValueEncryptionScheme prefValueEncryptionScheme =
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM;

        // Register the Tink primitives used for key and value encryption.
        int ignored = DeterministicAeadConfig.a;
        // The primitives must be registered before getPrimitive is called below, or no key manager
        // will be found for the keyset types.
        Registry.registerKeyManager(new AesSivKeyManager(), true);
        Registry.registerPrimitiveWrapper(new DeterministicAeadWrapper());
        AeadConfig.a();

        // Create or retrieve the keysets wrapped by the Android Keystore key and store them
        // in AndroidKeysetManager's SharedPreferences.
        AndroidKeysetManager.Builder daeadBuilder = new AndroidKeysetManager.Builder();
        // The AES256_SIV template is used only when no keyset is stored yet; otherwise the keyset
        // already stored under this name is loaded and unwrapped with the keystore key.
        daeadBuilder.keyTemplate = prefKeyEncryptionScheme.v;
        daeadBuilder.withSharedPref(context, "__androidx_security_crypto_encrypted_prefs_key_keyset__", mk);
        String daeadMasterKeyUri = "android-keystore://" + masterKeyAlias;
        if (!daeadMasterKeyUri.startsWith("android-keystore://")) {
            throw new IllegalArgumentException("key URI must start with android-keystore://");
        }
        daeadBuilder.masterKeyUri = daeadMasterKeyUri;
        AndroidKeysetManager daeadKeysetManager = daeadBuilder.build();
        KeysetHandle daeadHandle;
        synchronized (daeadKeysetManager) {
            daeadHandle = daeadKeysetManager.keysetManager.getKeysetHandle();
        }

        AndroidKeysetManager.Builder aeadBuilder = new AndroidKeysetManager.Builder();
        // The value keyset follows the same steps with the AES256_GCM template and its own keyset
        // name, so both share file mk as separate entries.
        aeadBuilder.keyTemplate = prefValueEncryptionScheme.v;
        aeadBuilder.withSharedPref(context, "__androidx_security_crypto_encrypted_prefs_value_keyset__", mk);
        String aeadMasterKeyUri = "android-keystore://" + masterKeyAlias;
        if (!aeadMasterKeyUri.startsWith("android-keystore://")) {
            throw new IllegalArgumentException("key URI must start with android-keystore://");
        }
        aeadBuilder.masterKeyUri = aeadMasterKeyUri;
        AndroidKeysetManager aeadKeysetManager = aeadBuilder.build();
        KeysetHandle aeadHandle;
        synchronized (aeadKeysetManager) {
            aeadHandle = aeadKeysetManager.keysetManager.getKeysetHandle();
        }

        // Deterministic AEAD encrypts names so that equal names give equal ciphertexts and lookups
        // work, while the randomized AEAD protects the values.
        DeterministicAead deterministicAead = daeadHandle.getPrimitive(DeterministicAead.class);
        Aead aeadPrimitive = aeadHandle.getPrimitive(Aead.class);

        // The superclass receives preferences that encrypt on write and decrypt on read, and the
        // backing file is opened in MODE_PRIVATE.
        super(new EncryptedSharedPreferences(
                mk,
                masterKeyAlias,
                context.getSharedPreferences(
                        mk,
                        Context.MODE_PRIVATE
                ),
                aeadPrimitive,
                deterministicAead
        ));
    }

    /**
     * These are step counters for decode(), kept in 0..127 by mod 128, together with the XOR terms
     * it applies to every output char.
     */
    private static int sequence = 1;
    private static long LENGTH_LONG = -7665619894740600891L;
    private static int counter;
    private static int MSG_LOG_START;
    private static char fullRecord;

    // Decodes an obfuscated string constant.
    private static String decode(String key, String seed, String encoded, int offset, char mask) {
        // key needs at least one char, seed at least three, and the key array at least four,
        // because index (j + 3) % 4 cycles through 3, 0, 1 and 2.
        char[] encodedChars = null;
        if (encoded != null) {
            int next = sequence + 5;
            counter = next % 128;
            if (next % 2 != 0) {
                encodedChars = encoded.toCharArray();
                try {
                    int trap = 84 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                encodedChars = encoded.toCharArray();
            }
        }

        char[] seedChars = null;
        if ((seed != null ? 60 : 50) != 50) {
            int next = sequence + 11;
            counter = next % 128;
            if ((next % 2 != 0 ? 0 : 1) != 1) {
                seedChars = seed.toCharArray();
                try {
                    int trap = 1 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                seedChars = seed.toCharArray();
            }
        }

        char[] keyChars = null;
        if (key != null) {
            int next = counter + 17;
            sequence = next % 128;
            int parity = next % 2;
            keyChars = key.toCharArray();
        }

        char[] keyClone = keyChars.clone();
        char[] seedClone = seedChars.clone();
        // mask is folded into the first key char and offset into the third seed char before any
        // char is produced, so both change the whole output.
        keyClone[0] = (char) (mask ^ keyClone[0]);
        seedClone[2] += (char) offset;

        int length = encodedChars.length;
        char[] decodedChars = new char[length];
        int j = 0;
        while (j < length) {
            // EncodedCommand.ENCODE advances the key state from the seed and index before each
            // char, so the chars must be produced in order from 0 upward.
            EncodedCommand.ENCODE(keyClone, seedClone, j);
            decodedChars[j] = (char) (int) (encodedChars[j] ^ keyClone[(j + 3) % 4] ^ LENGTH_LONG
                    ^ MSG_LOG_START ^ fullRecord);
            j++;
            int next = sequence + 3;
            counter = next % 128;
            int parity = next % 2;
        }
        return new String(decodedChars);
    }

}
