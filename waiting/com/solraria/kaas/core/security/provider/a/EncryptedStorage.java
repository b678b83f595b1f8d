/*
 * Builds an EncryptedSharedPreferences instance tied to an AndroidKeyStore AES master key and
 * hands it to the superclass. createEncryptedPreferences checks the master key spec and creates
 * the key on first use. It then registers Tink's AEAD and deterministic AEAD and builds two keyset
 * managers from the master key's keystore URI, a deterministic one for entry names and a
 * randomized one for values. The file name comes from setEncodedCommand, which also advances the
 * static counters shared across calls.
 */
package com.solraria.kaas.core.security.provider.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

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
public final class EncryptedStorage extends setSharedDeviceId {

    public static char mixChar;
    public static int mixInt;
    public static long mixLong = -7665619894740600891L;
    public static int sequence;
    public static int state = 1;

    public EncryptedStorage(Context context) throws GeneralSecurityException, IOException {
        super(createEncryptedPreferences(context));
    }

    private static EncryptedSharedPreferences createEncryptedPreferences(Context context)
            throws GeneralSecurityException, IOException {
        // The same name is passed to both keyset builders and to getSharedPreferences. The shift
        // gives 0 for any double-tap timeout under 65536 ms, so i is 1866326778.
        String preferencePrivateFile = setEncodedCommand("", "",
                "",
                (ViewConfiguration.getDoubleTapTimeout() >> 16) + 1866326778,
                (char) TextUtils.getOffsetAfter("", 0)).intern();

        // trigger generation of the master key


        KeyGenParameterSpec keySpec = MasterKeys.a;
        // The checks below accept only a 256-bit AES-GCM key for encrypt and decrypt with no
        // padding.
        if (keySpec.getKeySize() != 256) {
            throw new IllegalArgumentException(
                    "invalid key size, want 256 bits got " + keySpec.getKeySize() + " bits");
        }
        if (!Arrays.equals(keySpec.getBlockModes(), new String[]{KeyProperties.BLOCK_MODE_GCM})) {
            throw new IllegalArgumentException(
                    "invalid block mode, want GCM got " + Arrays.toString(keySpec.getBlockModes()));
        }
        if (keySpec.getPurposes() != (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) {
            throw new IllegalArgumentException(
                    "invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got "
                            + keySpec.getPurposes());
        }
        if (!Arrays.equals(keySpec.getEncryptionPaddings(),
                new String[]{KeyProperties.ENCRYPTION_PADDING_NONE})) {
            throw new IllegalArgumentException(
                    "invalid padding mode, want NoPadding got " + Arrays.toString(
                            keySpec.getEncryptionPaddings()));
        }
        // A key that needs user authentication must allow at least one second of validity;
        // per-operation authentication is refused.
        if (keySpec.isUserAuthenticationRequired()
                && keySpec.getUserAuthenticationValidityDurationSeconds() < 1) {
            throw new IllegalArgumentException("per-operation authentication is not supported "
                    + "(UserAuthenticationValidityDurationSeconds must be >0)");
        }
        String keyAlias = keySpec.getKeystoreAlias();
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore must be loaded, with a null parameter, before its aliases can be
        // queried.
        keyStore.load(null);
        // Parameters are non-null so alias is non null
        if (!keyStore.containsAlias(keyAlias)) {
            // The key is generated only when the alias is missing, so an existing master key and
            // the data it protects are kept.
            KeyGenerator keyGenerator =
                    KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(keySpec);
            keyGenerator.generateKey();
        }

        String masterKey = keySpec.getKeystoreAlias();


        // Entry names use deterministic AES-SIV, so the same name always encrypts to the same
        // ciphertext and lookups by name work; values use AES-GCM, which is randomized.
        EncryptedSharedPreferences.PrefKeyEncryptionScheme keyEncryptionScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV;
        EncryptedSharedPreferences.PrefValueEncryptionScheme valueEncryptionScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM;

        // Initialize Tink for deterministic AEAD; reading the field loads the config class
        int deterministicConfig = DeterministicAeadConfig.a;
        // The AES-SIV key manager and the deterministic AEAD wrapper are passed to Registry, and
        // AeadConfig is set up, before any primitive is taken from a keyset below.
        Registry.f(new AesSivKeyManager(), true);
        Registry.g(new DeterministicAeadWrapper());
        AeadConfig.a();


        // Initialize keyset manager for deterministic keys
        AndroidKeysetManager.Builder keyBuilder = new AndroidKeysetManager.Builder();
        keyBuilder.e = keyEncryptionScheme.v;
        // Both builders get the same file name but different keyset names.
        keyBuilder.d(context, "__androidx_security_crypto_encrypted_prefs_key_keyset__", preferencePrivateFile);
        String keyUri = "android-keystore://" + masterKey;
        if (!keyUri.startsWith("android-keystore://")) {
            throw new IllegalArgumentException("key URI must start with android-keystore://");
        }
        keyBuilder.c = keyUri;
        AndroidKeysetManager deterministicKeysetManager = keyBuilder.a();
        KeysetHandle deterministicHandle;
        synchronized (deterministicKeysetManager) {
            deterministicHandle = deterministicKeysetManager.b.b();
        }

        // Initialize keyset manager for randomized keys
        AndroidKeysetManager.Builder valueBuilder = new AndroidKeysetManager.Builder();
        valueBuilder.e = valueEncryptionScheme.v;
        valueBuilder.d(context, "__androidx_security_crypto_encrypted_prefs_value_keyset__", preferencePrivateFile);
        String valueUri = "android-keystore://" + masterKey;
        if (!valueUri.startsWith("android-keystore://")) {
            throw new IllegalArgumentException("key URI must start with android-keystore://");
        }
        valueBuilder.c = valueUri;
        AndroidKeysetManager randomizedKeysetManager = valueBuilder.a();
        KeysetHandle randomizedHandle;
        synchronized (randomizedKeysetManager) {
            randomizedHandle = randomizedKeysetManager.b.b();
        }

        // Retrieve the deterministic primitive
        DeterministicAead deterministicAead =
                deterministicHandle.b(DeterministicAead.class);

        // Retrieve the randomized primitive
        Aead aead = randomizedHandle.b(Aead.class);

        // MODE_PRIVATE makes the underlying file accessible only to this app.
        SharedPreferences pref = context
                .getSharedPreferences(preferencePrivateFile, Context.MODE_PRIVATE);
        return new EncryptedSharedPreferences(preferencePrivateFile, masterKey, pref, aead,
                deterministicAead);
    }

    /**
     * A null argument, a str shorter than 4 chars or a str1 shorter than 3 chars makes a null or
     * index access throw.
     */
    public static String setEncodedCommand(String str, String str1, String str2, int i, char c) {
        char[] data = (str2 != null ? str2.toCharArray() : null);
        char[] keyChars = (str1 != null ? str1.toCharArray() : null);
        char[] mixState = (str != null ? str.toCharArray() : null);
        char[] keyState = keyChars.clone();
        mixState[0] ^= c;
        keyState[2] = (char) (keyState[2] + i);
        char[] output = new char[data.length];
        state = (sequence + 49) % 128;
        for (int index = 0; index < data.length; index++) {
            com.a.e.getSharedDeviceId.a(mixState, keyState, index);
            // The char at index reads mixState[(index + 3) % 4], so index 0 uses slot 3 and index
            // 1 uses slot 0; only the low 16 bits of mixLong survive the char cast.
            output[index] = ((char) (data[index] ^ mixState[(index + 3) % 4] ^ mixLong ^ mixInt
                    ^ mixChar));
        }
        String str3 = new String(output);
        // step has the same parity as sequence, because 49 plus 119 is 168, which is even, and %
        // 128 keeps parity; sequence then keeps that parity. Starting from sequence 0, the first
        // call gives state 49 and step 168, and the next gives 89 and 208, so no call throws while
        // sequence stays even.
        int step = state + 119;
        sequence = step % 128;
        if (step % 2 != 0) {
            // throw null raises NullPointerException whenever step is odd.
            throw null;
        }
        return str3;
    }


}
