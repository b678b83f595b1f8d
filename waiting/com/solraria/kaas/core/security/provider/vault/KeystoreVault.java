/*
 * Keeps two RSA key pairs in the Android KeyStore, one that needs recent OS user authentication
 * and one that does not, and uses their private keys to turn a challenge into two byte arrays.
 * getSharedDeviceId(boolean) records the mode and creates the needed pairs through
 * setEncodedCommand(setId), which generates missing or unreadable pairs and retries once.
 * KeystoreVault() checks the vault state by initialising a cipher with the pair for the recorded
 * mode. setSharedDeviceId(byte[], boolean) does the same initialisation, then runs two values
 * derived from the challenge through the cipher. Cipher calls go through reflection, with class
 * and method names built by getSharedDeviceId(byte, int, short) from the byte table. Each
 * reflective failure is unwrapped so that keystore exceptions reach the typed catches.
 */
package com.solraria.kaas.core.security.provider.vault;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;

import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.core.security.exception.NoSecureLockScreenException;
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
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.inject.Singleton;

/**
 * OS managed keystore vault
 */
@Singleton
public final class KeystoreVault extends setEncodedCommand {

    // table used by the string decoder below
    public static byte[] setSerialNumber = {43, -89, -3, -31, -15, -5, -21, -1, -31, 11, -33, 64, -63, -25, -17, -1,
            -14, -5, 55, -31, -48, -17, -2, -7, -23, -3, -19, -5, 7, -25, -21, 31, -45, -15, 3, -21};
    /**
     * Seed for the name builder. It is passed shifted right by one (6) when building the class
     * name and shifted left by one (26) when building the two-argument method name.
     */
    public static final int KeystoreVault = 13;

    /**
     * Mode flag written by getSharedDeviceId(boolean). When true, KeystoreVault() tests the
     * OS-authentication pair instead of the no-authentication pair.
     */
    public boolean getSharedDeviceId_4;
    /**
     * Authentication validity window in seconds, applied only when the OS-authentication pair is
     * generated.
     */
    public final int getEncodedCommand;

    public KeystoreVault(int validitySeconds) {
        getEncodedCommand = validitySeconds;
    }

    /**
     * Returns false both when the alias is absent and when the keystore cannot be loaded or
     * queried, so setEncodedCommand(setId) then generates the pair anew.
     */
    public static boolean getEncodedCommand(setId keyId) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(Vault.setSharedDeviceId);

            return keyStore.containsAlias(keyId.setSharedDeviceId());
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            Plop.e(e, "Cannot check if KeyPair `%s` is already present in the Keystore", keyId.setSharedDeviceId());
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Vault.VaultState KeystoreVault() {
        // Only the pair matching the flag from getSharedDeviceId(boolean) is tested, and its absence
        // is CORRUPTED. If only the pair for the other mode is missing, the state is VALID. An
        // InvalidKeyException during the test, other than an expired authentication window,
        // yields CORRUPTED.
        try {
            try {
                // Both pairs are loaded, but only the one chosen by the flag is checked for null
                // and used below.
                KeyPair authenticationKeyPair = KeystoreVault(setId.OS_AUTHENTICATION);
                KeyPair noAuthenticationKeyPair = KeystoreVault(setId.NO_AUTHENTICATION);
                if ((getSharedDeviceId_4 ? authenticationKeyPair : noAuthenticationKeyPair) == null) {
                    return Vault.VaultState.CORRUPTED;
                }

                // Locks on the object returned by getSharedDeviceId(), the same lock
                // setSharedDeviceId(byte[], boolean) takes around its own cipher work.
                synchronized (getSharedDeviceId()) {
                    // Exactly one of this block and the next runs, since both test the same flag
                    // and nothing in between changes it. The reflected method is invoked with the
                    // int 2 and the private key.
                    if (!getSharedDeviceId_4) {
                        Cipher cipher = getSharedDeviceId();
                        PrivateKey privateKey = noAuthenticationKeyPair.getPrivate();
                        // cipher method resolved by reflection
                        try {
                            Class<?> targetClass = Class.forName(getSharedDeviceId((byte) (KeystoreVault >>> 1),
                                    (byte) -setSerialNumber[24], (byte) (setSerialNumber[7] + 1)));
                            targetClass.getMethod(getSharedDeviceId((byte) -setSerialNumber[5],
                                    (byte) (KeystoreVault << 1), (byte) -setSerialNumber[4]),
                                    int.class, Key.class).invoke(cipher, 2, privateKey);
                        } catch (Throwable e) {
                            // Method.invoke wraps whatever the called method throws in an
                            // InvocationTargetException. Rethrowing the cause lets the catches
                            // below see UserNotAuthenticatedException or InvalidKeyException;
                            // otherwise the wrapper would escape through sneakyThrow.
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                    if (getSharedDeviceId_4) {
                        Cipher cipher = getSharedDeviceId();
                        PrivateKey privateKey = authenticationKeyPair.getPrivate();
                        // cipher method resolved by reflection
                        try {
                            Class<?> targetClass = Class.forName(getSharedDeviceId((byte) (KeystoreVault >>> 1),
                                    (byte) -setSerialNumber[24], (byte) (setSerialNumber[7] + 1)));
                            targetClass.getMethod(getSharedDeviceId((byte) -setSerialNumber[5],
                                    (byte) (KeystoreVault << 1), (byte) -setSerialNumber[4]),
                                    int.class, Key.class).invoke(cipher, 2, privateKey);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                }

                return Vault.VaultState.VALID;
            } catch (UserNotAuthenticatedException e) {
                return Vault.VaultState.VALID;
            } catch (InvalidKeyException e) {
                Plop.e(e, "Error encrypted keys are not longer valid, vault state %s", Vault.VaultState.CORRUPTED);
            }

            // Reached only after an InvalidKeyException has been logged.
            return Vault.VaultState.CORRUPTED;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void getSharedDeviceId(boolean requiresOSAuthentication) {
        // The flag is set before any generation, and the no-authentication pair is ensured in both
        // modes, so after a normal return that pair exists. If recovery throws, the flag has
        // already changed.
        getSharedDeviceId_4 = requiresOSAuthentication;
        if (requiresOSAuthentication) {
            setEncodedCommand(setId.OS_AUTHENTICATION);
        }
        setEncodedCommand(setId.NO_AUTHENTICATION);
    }

    /**
     * Example: if the alias exists but its certificate is missing, KeystoreVault(setId) returns
     * null. The pair is then generated again under the same alias and reloaded, and a second null
     * throws CorruptedKeystoreException.
     */
    public final KeyPair setEncodedCommand(setId identifier) {
        if (!getEncodedCommand(identifier)) {
            getEncodedCommand(identifier, getEncodedCommand);
        }

        KeyPair keyPair = KeystoreVault(identifier);
        if (keyPair == null) {
            Plop.w("Force re-generation of KeyPair `%s`", identifier.setSharedDeviceId());
            getEncodedCommand(identifier, getEncodedCommand);
            keyPair = KeystoreVault(identifier);
        }

        if (keyPair == null) {
            throw new CorruptedKeystoreException("Impossible to recover KeyPair");
        }

        return keyPair;
    }

    @Override
    public final getSharedDeviceId setSharedDeviceId(final byte[] challenge,
                                                     final boolean hardwareKeyAuthentication) throws CorruptedKeystoreException {
        try {
            final KeyPair keyPair;
            // true selects OS_AUTHENTICATION and false selects NO_AUTHENTICATION, independent of
            // the flag set by getSharedDeviceId(boolean).
            final setId keyPairId = hardwareKeyAuthentication ? setId.OS_AUTHENTICATION : setId.NO_AUTHENTICATION;

            try {
                keyPair = KeystoreVault(keyPairId);
                if (keyPair == null) {
                    // A null pair (missing certificate or unrecoverable entry) is not regenerated
                    // here, unlike in setEncodedCommand(setId).
                    throw new com.solraria.kaas.core.security.exception.SecurityException("Could not use Vault Key");
                }

                final byte[] key1;
                final byte[] key2;

                // The init call and both byte[] calls stay under one lock, so no other code
                // holding this lock can re-initialise the cipher between them.
                synchronized (getSharedDeviceId()) {
                    Cipher cipher = getSharedDeviceId();
                    PrivateKey privateKey = keyPair.getPrivate();
                    // cipher methods resolved by reflection
                    try {
                        Class<?> targetClass = Class.forName(getSharedDeviceId((byte) (KeystoreVault >>> 1),
                                (byte) -setSerialNumber[24], (byte) (setSerialNumber[7] + 1)));
                        targetClass.getMethod(getSharedDeviceId((byte) -setSerialNumber[5],
                                (byte) (KeystoreVault << 1), (byte) -setSerialNumber[4]),
                                int.class, Key.class).invoke(cipher, 2, privateKey);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }

                    // Both values come from the same challenge through static helpers of the
                    // getSharedDeviceId class, and key1 is processed before key2.
                    final byte[] key1Enc = getSharedDeviceId.EcuCommandPrivate(challenge);
                    final byte[] key2Enc = getSharedDeviceId.setEncodedCommand(challenge);

                    Cipher firstCipher = getSharedDeviceId();
                    try {
                        Class<?> targetClass = Class.forName(getSharedDeviceId((byte) (KeystoreVault >>> 1),
                                (byte) -setSerialNumber[24], (byte) (setSerialNumber[7] + 1)));
                        // The one-argument method name is built from this seed, which is passed as
                        // the first two parameters and OR-ed with 0xc for the third.
                        byte methodSeed = (byte) (setSerialNumber[7] + 1);
                        key1 = (byte[]) targetClass.getMethod(getSharedDeviceId(methodSeed, methodSeed,
                                (byte) (methodSeed | 0xc)), byte[].class).invoke(firstCipher, new Object[]{key1Enc});
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }

                    // Each result takes its Cipher from a fresh getSharedDeviceId() call, and the
                    // byte[] method is looked up again each time.
                    Cipher secondCipher = getSharedDeviceId();
                    try {
                        Class<?> targetClass = Class.forName(getSharedDeviceId((byte) (KeystoreVault >>> 1),
                                (byte) -setSerialNumber[24], (byte) (setSerialNumber[7] + 1)));
                        byte methodSeed = (byte) (setSerialNumber[7] + 1);
                        key2 = (byte[]) targetClass.getMethod(getSharedDeviceId(methodSeed, methodSeed,
                                (byte) (methodSeed | 0xc)), byte[].class).invoke(secondCipher, new Object[]{key2Enc});
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                return new getSharedDeviceId(key1, key2);
            } catch (UserNotAuthenticatedException e) {
                // The platform exception is rethrown as the program's own
                // UserNotAuthenticatedException, keeping the message and the cause.
                throw new com.solraria.kaas.core.security.exception.UserNotAuthenticatedException(e.getMessage(), e);
            } catch (final IllegalBlockSizeException | BadPaddingException e) {
                // The cause decides the outcome: a lapsed authentication asks the user to
                // authenticate again, while any other cause treats the key as corrupted.
                if (e.getCause() instanceof UserNotAuthenticatedException) {
                    throw new com.solraria.kaas.core.security.exception.UserNotAuthenticatedException("User has not been authenticated recently enough", e);
                } else {
                    throw new CorruptedKeystoreException("Impossible to extract Vault key", e);
                }
            } catch (final GeneralSecurityException e) {
                // Any other keystore or cipher failure, including a plain InvalidKeyException, is
                // logged with the alias and reported as corrupted.
                Plop.e(e, "Error when trying to unwrap KeyPair `%s`", keyPairId.setSharedDeviceId());
                throw new CorruptedKeystoreException("Error when trying to unwrap KeyPair", e);
            }
        } catch (Throwable thrown) {
            // Anything left, such as a runtime error or a reflection failure without a cause,
            // passes through sneakyThrow unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Generates, under the alias from id, a 2048-bit RSA pair usable for encrypt, decrypt, sign
     * and verify, with PKCS#1 encryption padding.
     */
    public static void getEncodedCommand(setId id, int validitySeconds) {
        try {
            // Android KeyStore provider
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(Vault.setSharedDeviceId);

            KeyPairGenerator keyPairGenerator =
                    KeyPairGenerator.getInstance(
                            KeyProperties.KEY_ALGORITHM_RSA,
                            "AndroidKeyStore");

            // configure key pair generation
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    id.setSharedDeviceId(),
                    KeyProperties.PURPOSE_DECRYPT |
                            KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_SIGN |
                            KeyProperties.PURPOSE_VERIFY
            )
                    .setKeySize(2048)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);

            // enable OS Authentication if described in identifier
            if (setId.getSharedDeviceId(setId.OS_AUTHENTICATION, id)) {
                // Only the pair identified as OS_AUTHENTICATION gets this requirement.
                // validitySeconds is how long after the user authenticates its key can be used
                // without authenticating again.
                builder.setUserAuthenticationRequired(true);
                builder.setUserAuthenticationValidityDurationSeconds(validitySeconds);
            }

            if (Build.VERSION.SDK_INT >= 24) {
                // setInvalidatedByBiometricEnrollment exists only from API level 24, so older
                // devices skip it. On newer ones, enrolling a new biometric leaves the key valid.
                builder.setInvalidatedByBiometricEnrollment(false);
            }

            keyPairGenerator.initialize(builder.build());

            // generate key pair
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            // KeyInfo is read only to log whether the private key lives in secure hardware; the
            // result changes no behaviour.
            KeyFactory factory = KeyFactory.getInstance(keyPair.getPrivate()
                    .getAlgorithm(), "AndroidKeyStore");
            KeyInfo keyInfo = factory.getKeySpec(keyPair.getPrivate(), KeyInfo.class);

            if (keyInfo.isInsideSecureHardware()) {
                Plop.i("Vault key `%s` created and located in a Secure Hardware", id.setSharedDeviceId());
            } else {
                Plop.w("Vault key `%s` created but is not located in a Secure Hardware", id.setSharedDeviceId());
            }
        } catch (InvalidAlgorithmParameterException e) {
            // initialize rejects the spec here, which the code reports as the device lacking a
            // secure lock screen.
            Plop.w("Phone is not protected but requires offline security");
            throw new NoSecureLockScreenException(e.getMessage());
        } catch (IOException | CertificateException | NoSuchAlgorithmException |
                 NoSuchProviderException | KeyStoreException | InvalidKeySpecException e) {
            Plop.e(e, "Error when trying to generate Vault KeyPair `%s`", id.setSharedDeviceId());
            throw new com.solraria.kaas.core.security.exception.SecurityException(e);
        }
    }

    @Override
    public final KeyPair KeystoreVault(setId identifier) {

        // load keyPair from KeyStore
        try {
            KeyStore keyStore;
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(Vault.setSharedDeviceId);

            // A missing alias yields a null key and a null certificate, so the method returns null
            // rather than throwing. No key password is used.
            Key key = keyStore.getKey(identifier.setSharedDeviceId(), null);
            PrivateKey privateKey = (PrivateKey) key;
            Certificate certificate = keyStore.getCertificate(identifier.setSharedDeviceId());

            if (certificate != null) {
                PublicKey publicKey = certificate.getPublicKey();
                return new KeyPair(publicKey, privateKey);
            } else {
                Plop.e("Cannot extract certificate from Keystore");
                return null;
            }
        } catch (UnrecoverableEntryException ex) {
            Plop.w("Keypair %s is unrecoverable", identifier);
            return null;
        } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
            Plop.e(e, "Cannot get the Vault KeyPair `%s`", identifier.setSharedDeviceId());
            throw new com.solraria.kaas.core.security.exception.SecurityException(e);
        }
    }

    /**
     * Builds a string of 19 - lengthOffset characters. The first byte is base + 100; each next
     * byte is the previous one minus table[index] minus 10, with index starting at 30 -
     * tableOffset and advancing by one. For example, lengthOffset 6 gives 13 characters and reads
     * 12 table entries. The caller must keep the length at least one and the index inside the
     * table.
     */
    public static String getSharedDeviceId(byte base, int tableOffset, short lengthOffset) {
        byte[] table = setSerialNumber;
        int value = base + 100;
        int length = 19 - lengthOffset;
        int index = 30 - tableOffset;
        byte[] chars = new byte[length];
        int position = -1;
        int last = length - 1;
        if (table == null) {
            value = value - last - 10;
            index++;
            position = -1;
        }

        while (true) {
            position++;
            chars[position] = (byte) value;
            if (position == last) {
                // The String(byte[], int) constructor puts the given high byte, here zero, above
                // each byte, so each byte becomes one char.
                return new String(chars, 0);
            }

            value = value - table[index] - 10;
            index++;
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
