/*
 * Manages the RSA key pairs in AndroidKeyStore that protect vault key material, one pair per
 * KeyId, with pairs whose KeyId carries the OS_AUTHENTICATION option needing user authentication.
 * ensureKeyPair looks a pair up and generates it when it is absent or unreadable. wrap encrypts a
 * WrappedKeyPair's two byte arrays with a pair's public key, and unwrapBytes reverses this with
 * the private key, calling cipher methods whose names decode builds from a table. state() tries
 * the private-key setup for the mode chosen by setAuthRequired and reports VALID or CORRUPTED.
 * Every cipher use holds the lock of the object returned by getCipher(), so one caller's key setup
 * and cipher calls are not interleaved with another's.
 */
package com.solraria.kaas.core.security.vault.keystore;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;

import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
import com.solraria.kaas.core.security.vault.keystore.KeystoreManager.KeystoreState;
import com.solraria.kaas.logging.Plop;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.inject.Singleton;

/**
 * Implementation of an object to manage the Android specific Keystore features
 */

@Singleton
public final class AndroidKeystoreManager extends BaseKeystoreManager implements KeystoreManager {

    /**
     * Seconds that one successful user authentication keeps an OS_AUTHENTICATION key usable; it is
     * applied every time such a key is generated, forced regeneration included.
     */
    private final int validitySeconds;
    /**
     * Chooses which pair state() checks and stays false until setAuthRequired is called; wrap and
     * unwrap ignore it, because their boolean argument picks the pair.
     */
    private boolean requireAuth;

    public AndroidKeystoreManager(int validitySeconds) {
        this.validitySeconds = validitySeconds;
    }

    /**
     * Creates a 2048-bit RSA pair under keyId's alias, allowed to sign, verify, encrypt and
     * decrypt with PKCS#1 padding; every failure leaves as an unchecked exception, so callers
     * declare nothing.
     */
    private static void generateKey(KeyId keyId, int validity) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(KeystoreManager.LOAD_PARAMS);
            // Generate the Keypair for this alias
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            KeyGenParameterSpec.Builder spec = new KeyGenParameterSpec.Builder(keyId.getAlias(), KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY | KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setKeySize(2048).setEncryptionPaddings("PKCS1Padding");
            // Only keys whose KeyId carries this option need user authentication, and then only
            // for validity seconds after each authentication.
            if (KeyId.hasOption(KeyId.OS_AUTHENTICATION, keyId)) {
                spec.setUserAuthenticationRequired(true);
                spec.setUserAuthenticationValidityDurationSeconds(validity);
            }
            // setInvalidatedByBiometricEnrollment exists from API 24; false keeps an
            // authentication-bound key usable after a new biometric is enrolled.
            if (Build.VERSION.SDK_INT >= 24) {
                spec.setInvalidatedByBiometricEnrollment(false);
            }
            gen.initialize(spec.build());
            KeyPair keyPair = gen.generateKeyPair();
            // KeyInfo is read only for logging, so a key outside secure hardware is kept and used
            // all the same.
            KeyInfo keyInfo = KeyFactory.getInstance(keyPair.getPrivate().getAlgorithm(), "AndroidKeyStore").getKeySpec(keyPair.getPrivate(), KeyInfo.class);
            if (keyInfo.isInsideSecureHardware()) {
                Plop.i("Vault key `%s` created and located in a Secure Hardware", keyId.getAlias());
            } else {
                Plop.w("Vault key `%s` created but is not located in a Secure Hardware", keyId.getAlias());
            }
        } catch (InvalidAlgorithmParameterException e) {
            // The generator rejects the spec here when authentication is required but cannot be
            // enforced, which this code reports as a missing secure lock screen.
            Plop.w("Phone is not protected but requires offline security");
            throw new NoSecureLockScreenException(e.getMessage());
        } catch (IOException | CertificateException | NoSuchAlgorithmException | NoSuchProviderException | KeyStoreException | InvalidKeySpecException e) {
            Plop.e(e, "Error when trying to generate Vault KeyPair `%s`", keyId.getAlias());
            throw new com.solraria.kaas.core.security.exception.SecurityException(e);
        }
    }

    /**
     * Any keystore failure is reported as false, and ensureKeyPair then generates a key under the
     * alias.
     */
    private static boolean containsKey(KeyId keyId) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(KeystoreManager.LOAD_PARAMS);
            return keyStore.containsAlias(keyId.getAlias());
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            Plop.e(e, "Cannot check if KeyPair `%s` is already present in the Keystore", keyId.getAlias());
            return false;
        }
    }

    @Override
    public final KeyPair ensureKeyPair(KeyId keyId) {
        if (!containsKey(keyId)) {
            generateKey(keyId, validitySeconds);
        }

        KeyPair keyPair = getKeyPair(keyId);

        if (keyPair == null) {
            Plop.w("Force re-generation of KeyPair `%s`", keyId.getAlias());
            generateKey(keyId, validitySeconds);
            keyPair = getKeyPair(keyId);
        }

        if (keyPair == null) {
            throw new CorruptedKeystoreException("Impossible to recover KeyPair");
        }

        return keyPair;
    }

    /**
     * Rebuilds the pair from the alias's private-key entry, read with no password, and the public
     * key in its certificate. A missing alias yields a null certificate and so null, as does
     * UnrecoverableKeyException; other keystore errors throw SecurityException.
     */
    @Override
    public final KeyPair getKeyPair(KeyId keyId) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(KeystoreManager.LOAD_PARAMS);

            PrivateKey privateKey = (PrivateKey) keyStore.getKey(keyId.getAlias(), null);
            Certificate certificate = keyStore.getCertificate(keyId.getAlias());
            if (certificate == null) {
                Plop.e("Cannot extract certificate from Keystore");
                return null;
            } else {
                PublicKey publicKey = certificate.getPublicKey();

                return new KeyPair(publicKey, privateKey);
            }
        } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
            Plop.e(e, "Cannot get the Vault KeyPair `%s`", keyId.getAlias());
            throw new com.solraria.kaas.core.security.exception.SecurityException(e);
        } catch (UnrecoverableKeyException e) {
            Plop.w("Keypair %s is unrecoverable", keyId);
            return null;
        }
    }

    /**
     * The flag is stored before any key work, so it keeps its new value even if generation throws.
     * Turning protection on ensures both pairs, while turning it off ensures only
     * NO_AUTHENTICATION and leaves any OS_AUTHENTICATION pair in place.
     */
    @Override
    public final void setAuthRequired(boolean boolState) {
        requireAuth = boolState;

        if (requireAuth) {
            ensureKeyPair(KeyId.OS_AUTHENTICATION);
        }
        ensureKeyPair(KeyId.NO_AUTHENTICATION);
    }

    /**
     * Gives CORRUPTED only when the pair for the current mode is unreadable, or when initialising
     * the cipher with it raises InvalidKeyException. If only the pair for the unused mode is
     * missing, the result is still VALID.
     */
    @Override
    public final KeystoreState state() {
        // The inner try turns keystore outcomes into states, and the outer one passes any other
        // Throwable, checked ones included, up unchanged.
        try {
            try {
                // Both pairs are read, but only the one matching requireAuth decides the result.
                KeyPair osAuthenticationKp = getKeyPair(KeyId.OS_AUTHENTICATION);
                KeyPair noAuthenticationKp = getKeyPair(KeyId.NO_AUTHENTICATION);

                if ((requireAuth ? osAuthenticationKp : noAuthenticationKp) == null) {
                    return KeystoreState.CORRUPTED;
                }

                // Holding the cipher's lock keeps this key setup from being interleaved with
                // another caller's use of the same cipher.
                synchronized (getCipher()) {
                    // Check which protection is required
                    if (!requireAuth) {
                        Cipher cipher = getCipher();
                        PrivateKey privateKey = noAuthenticationKp.getPrivate();
                        // the cipher is initialised with the private key through reflection
                        try {
                            Object[] args = {2, privateKey};
                            Class<?> targetClass = Class.forName(decode((byte) (SALT >>> 1), (byte) -encodedBytes[24], (byte) (encodedBytes[7] + 1)));
                            targetClass.getMethod(decode((byte) -encodedBytes[5], (byte) (SALT << 1), (byte) -encodedBytes[4]), int.class, Key.class).invoke(cipher, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                    // The same setup, done with the OS_AUTHENTICATION private key; once the
                    // authentication window has lapsed, it ends in UserNotAuthenticatedException.
                    if (requireAuth) {
                        Cipher cipher = getCipher();
                        PrivateKey privateKey = osAuthenticationKp.getPrivate();
                        try {
                            Object[] args = {2, privateKey};
                            Class<?> targetClass = Class.forName(decode((byte) (SALT >>> 1), (byte) -encodedBytes[24], (byte) (encodedBytes[7] + 1)));
                            targetClass.getMethod(decode((byte) -encodedBytes[5], (byte) (SALT << 1), (byte) -encodedBytes[4]), int.class, Key.class).invoke(cipher, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                }
                return KeystoreState.VALID;
            } catch (UserNotAuthenticatedException e) {
                // UserNotAuthenticatedException extends InvalidKeyException, so this catch has to
                // stay first. A lapsed authentication means the key exists and only awaits the
                // user, which counts as VALID.
                return KeystoreState.VALID;
            } catch (InvalidKeyException e) {
                Plop.e(e, "Error encrypted keys are not longer valid, vault state %s", KeystoreState.CORRUPTED);
                return KeystoreState.CORRUPTED;
            }
        } catch (Throwable thrown) {
            // The cast inside rethrowUnchecked is erased, so the caught Throwable leaves exactly
            // as it was thrown.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * canWait selects the OS_AUTHENTICATION pair, whose use may need a recent authentication, and
     * false selects NO_AUTHENTICATION. The pair is only read, never created, so a missing pair
     * raises SecurityException. Each of the two encrypted parts goes through a one-argument byte[]
     * cipher call, and the two results form the returned WrappedKeyPair.
     */
    @Override
    public final WrappedKeyPair unwrapBytes(byte[] wrapped, boolean canWait) throws CorruptedKeystoreException {
        try {
            KeyId keyId = canWait ? KeyId.OS_AUTHENTICATION : KeyId.NO_AUTHENTICATION;
            try {
                KeyPair kp = getKeyPair(keyId);

                if (kp == null) {
                    throw new com.solraria.kaas.core.security.exception.SecurityException("Could not use Vault Key");
                }

                WrappedKeyPair wrappedKeyPair;
                // Key setup and both calls run under one lock, so the key set here is still the
                // one in use for both parts.
                synchronized (getCipher()) {
                    Cipher cipher = getCipher();
                    PrivateKey privateKey = kp.getPrivate();
                    try {
                        // This is the same private-key setup as in state(), and its cause
                        // unwrapping lets a lapsed authentication reach the first catch below.
                        Object[] args = {2, privateKey};
                        Class<?> targetClass = Class.forName(decode((byte) (SALT >>> 1), (byte) -encodedBytes[24], (byte) (encodedBytes[7] + 1)));
                        targetClass.getMethod(decode((byte) -encodedBytes[5], (byte) (SALT << 1), (byte) -encodedBytes[4]), int.class, Key.class).invoke(cipher, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }

                    // wrap stores the encrypted plain bytes followed by the encrypted encoded
                    // bytes, each 256 bytes long for the 2048-bit keys generated here.
                    byte[] encryptedBytes = WrappedKeyPair.getEncryptedBytes(wrapped);
                    byte[] encryptedEncodedBytes = WrappedKeyPair.getEncryptedEncodedBytes(wrapped);

                    Cipher firstCipher = getCipher();
                    byte[] decryptedBytes;
                    try {
                        Object[] args = {encryptedBytes};
                        Class<?> targetClass = Class.forName(decode((byte) (SALT >>> 1), (byte) -encodedBytes[24], (byte) (encodedBytes[7] + 1)));
                        byte offset = (byte) (encodedBytes[7] + 1);
                        decryptedBytes = (byte[]) targetClass.getMethod(decode(offset, offset, (byte) (offset | 0xc)), byte[].class).invoke(firstCipher, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // No new key setup comes before the second part, which relies on the cipher
                    // still holding the key set above.
                    Cipher secondCipher = getCipher();
                    byte[] decryptedEncodedBytes;
                    try {
                        Object[] args = {encryptedEncodedBytes};
                        Class<?> targetClass = Class.forName(decode((byte) (SALT >>> 1), (byte) -encodedBytes[24], (byte) (encodedBytes[7] + 1)));
                        byte offset = (byte) (encodedBytes[7] + 1);
                        decryptedEncodedBytes = (byte[]) targetClass.getMethod(decode(offset, offset, (byte) (offset | 0xc)), byte[].class).invoke(secondCipher, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }

                    wrappedKeyPair = new WrappedKeyPair(decryptedBytes, decryptedEncodedBytes);
                }

                return wrappedKeyPair;
            } catch (UserNotAuthenticatedException e) {
                throw new com.solraria.kaas.core.security.exception.UserNotAuthenticatedException(e.getMessage(), e);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                // A lapsed authentication can surface as a padding or block-size error whose cause
                // is UserNotAuthenticatedException. Only that case becomes an authentication
                // error, and every other case is treated as corruption.
                if (e.getCause() instanceof UserNotAuthenticatedException) {
                    throw new com.solraria.kaas.core.security.exception.UserNotAuthenticatedException("User has not been authenticated recently enough", e);
                } else {
                    throw new CorruptedKeystoreException("Impossible to extract Vault key", e);
                }
            } catch (GeneralSecurityException e) {
                // Remaining checked security errors land here, including an InvalidKeyException
                // that is not about authentication, so this catch must stay after the more
                // specific ones.
                Plop.e(e, "Error when trying to unwrap KeyPair `%s`", keyId.getAlias());
                throw new CorruptedKeystoreException("Error when trying to unwrap KeyPair", e);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Deletes both vault key pairs; the next use generates new ones.
     */
    @Override
    public final void clear() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(KeystoreManager.LOAD_PARAMS);
            // Both aliases are deleted whatever requireAuth says. The next ensureKeyPair or wrap
            // creates new pairs, and data wrapped before then can no longer be unwrapped.
            keyStore.deleteEntry(KeyId.OS_AUTHENTICATION.getAlias());
            keyStore.deleteEntry(KeyId.NO_AUTHENTICATION.getAlias());
        } catch (IOException | GeneralSecurityException e) {
            throw new com.solraria.kaas.core.security.exception.SecurityException(e);
        }
    }

    /**
     * Encrypts the pair's plain and encoded bytes with the vault public key, one RSA block each,
     * the reverse of unwrapBytes; sensitiveDelete selects the OS_AUTHENTICATION pair, as canWait
     * does there.
     */
    @Override
    public final KeyBlob wrap(KeyBlob blob, boolean sensitiveDelete) {
        WrappedKeyPair pair = (WrappedKeyPair) blob;
        KeyPair kp = ensureKeyPair(sensitiveDelete ? KeyId.OS_AUTHENTICATION : KeyId.NO_AUTHENTICATION);
        try {
            synchronized (getCipher()) {
                Cipher cipher = getCipher();
                // Encryption uses only the public key, which carries no authentication
                // requirement, so wrapping with the OS_AUTHENTICATION pair needs no recent
                // authentication.
                cipher.init(Cipher.ENCRYPT_MODE, kp.getPublic());
                byte[] encryptedBytes = cipher.doFinal(pair.getBytes());
                // doFinal leaves the cipher initialised with the same key, so the second block
                // needs no new init. Each output is 256 bytes with a 2048-bit key, so a 32-byte
                // secret and a 44-byte encoding give a 512-byte result.
                byte[] encryptedEncodedBytes = cipher.doFinal(pair.getEncodedBytes());
                byte[] wrapped = new byte[encryptedBytes.length + encryptedEncodedBytes.length];
                System.arraycopy(encryptedBytes, 0, wrapped, 0, encryptedBytes.length);
                System.arraycopy(encryptedEncodedBytes, 0, wrapped, encryptedBytes.length, encryptedEncodedBytes.length);
                return new WrappedKeyPair(pair.getBytes(), pair.getEncodedBytes(), wrapped);
            }
        } catch (GeneralSecurityException e) {
            throw new com.solraria.kaas.core.security.exception.SecurityException(e);
        }
    }

    /**
     * Passes the blob's raw data to unwrapBytes; the decrypted parts come back as a
     * WrappedKeyPair.
     */
    @Override
    public final KeyBlob unwrap(KeyBlob wrappedBlob, boolean canWait) throws CorruptedKeystoreException {
        return unwrapBytes(wrappedBlob.getData(), canWait);
    }

    // rebuilds an obfuscated string from the lookup table
    private static String decode(byte base, int tableOffset, short lengthOffset) {
        // Builds a string of 19 - lengthOffset characters. The first is base + 100, and each later
        // one is the previous value minus table[index] minus 10, with index starting at 30 -
        // tableOffset and rising by one. For example, lengthOffset 7 gives 12 characters from 11
        // table entries. Each value is cut to a byte, and new String(bytes, 0) turns each byte
        // into a char whose high byte is zero.
        final byte[] table = encodedBytes;
        int value = base + 100;
        int length = 19 - lengthOffset;
        int index = 30 - tableOffset;
        final byte[] decoded = new byte[length];
        int position = -1;
        int last = length - 1;
        if (table == null) {
            value = value - last - 10;
            index++;
            position = -1;
        }
        while (true) {
            position++;
            decoded[position] = (byte) value;
            if (position == last) {
                return new String(decoded, 0);
            }
            value = value - table[index] - 10;
            index++;
        }
    }

    // lets checked exceptions pass through without being declared
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown unchanged. The
        // RuntimeException return type exists only so that callers can write throw
        // rethrowUnchecked(...) and the compiler treats the method as ending there.
        throw (T) thrown;
    }

    /**
     * Public constant whose shifted values supply some decode arguments.
     */
    public static final int SALT = 13;
    /**
     * Table read by decode, whose callers also derive decode's arguments from some of its entries.
     */
    private static byte[] encodedBytes = new byte[]{43, -89, -3, -31, -15, -5, -21, -1, -31, 11, -33, 64, -63, -25, -17, -1, -14, -5, 55, -31, -48, -17, -2, -7, -23, -3, -19, -5, 7, -25, -21, 31, -45, -15, 3, -21};
}
