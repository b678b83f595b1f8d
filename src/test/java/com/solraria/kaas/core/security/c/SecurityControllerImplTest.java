/*
 * Builds the SecurityController through SecurityFactory after installing AndroidKeyStoreProvider,
 * then checks key storage, public key export, reset, signing and a TLS session with the Box of
 * SecureSessionControllerTest. The provider is installed in setUp before the factory runs, for
 * every test. verifyDataChecksSignature casts to SecurityControllerImpl and uses its
 * keyStoreController and signData directly. The session test opens over the Box, writes one byte,
 * and waits for the box's answer on tlsDataReceived.
 */
package com.solraria.kaas.core.security.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.SecurityFactory;
import com.solraria.kaas.core.security.UnencryptedData;
import com.solraria.kaas.core.security.c.d.SecureSessionControllerTest;
import com.solraria.kaas.core.security.controller.storage.KeyStorage;
import com.solraria.kaas.core.security.internal.di.module.SecurityModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import io.reactivex.subscribers.TestSubscriber;
import stubs.keystore.AndroidKeyStoreProvider;

/**
 * The security controller as SecurityFactory builds it (security DI, keystore vault, encrypted key
 * storage, native stand-in), against the keystore stand-in and the test box of
 * SecureSessionControllerTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class SecurityControllerImplTest {
    private SecurityController controller;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        // The handshake timeout is set to 2 seconds, which bounds how long opening a session can
        // wait on the box.
        controller = SecurityFactory.INSTANCE.getSecurityController(
                new SecurityFactory.Config(RuntimeEnvironment.getApplication()).setTlsHandshakeTimeout(2, TimeUnit.SECONDS));
    }

    /**
     * Key for openSession: a shared device public key of the bytes 4 and 5 in Base64, the online
     * flag set and slot 1.
     */
    private static VirtualKeyPrivate virtualKey() {
        VirtualKeyPrivate key = new VirtualKeyPrivate();
        key.setSharedDevicePublicKey(Base64.encodeToString(new byte[]{4, 5}, Base64.NO_WRAP));
        key.setFlagClientDevicePublicKeyOnline(true);
        key.setSlotId(1);
        return key;
    }

    @Test
    public void encryptedKeyStorageStoresReadsAndClears() {
        // Two modules built from the same context and argument 30 see the same stored value, as
        // the reopened storage reads back what the first one wrote.
        KeyStorage storage = new SecurityModule(RuntimeEnvironment.getApplication(), 30).provideEcuMessage();
        storage.write(KeyStorage.Slot.DIRECT, "wrapped key");
        KeyStorage reopened = new SecurityModule(RuntimeEnvironment.getApplication(), 30).provideEcuMessage();
        assertEquals("wrapped key", reopened.read(KeyStorage.Slot.DIRECT));
        // A slot that was never written reads as the empty string.
        assertEquals("", reopened.read(KeyStorage.Slot.QUEUED));
        reopened.clear();
        // clear on one instance empties what the other instance reads, so both sit on the same
        // storage.
        assertEquals("", storage.read(KeyStorage.Slot.DIRECT));
    }

    @Test
    public void initProviderGivesPublicKeyWithoutPemArmour() {
        // The false argument is passed as it stands; SUCCESSFUL is the expected outcome.
        assertEquals(SecurityController.InitResult.SUCCESSFUL, controller.initProvider(false).blockingGet());
        String publicKey = controller.getPublicKey(true).blockingGet();
        // Neither PEM dashes nor newlines appear, so only the Base64 body is returned.
        assertFalse(publicKey.contains("-----") || publicKey.contains("\n"));
        assertEquals(4, Base64.decode(publicKey, Base64.DEFAULT)[0]);
        // The stored key is restored (unwrapped from the vault), not made again.
        assertEquals(publicKey, controller.getPublicKey(true).blockingGet());
    }

    @Test
    public void resetClearsStoredKeys() {
        // The key is made by this first call, before the reset.
        String publicKey = controller.getPublicKey(true).blockingGet();
        controller.reset();
        // After the reset a new key is made, so the exported key differs.
        assertNotEquals(publicKey, controller.getPublicKey(true).blockingGet());
    }

    @Test
    public void verifyDataChecksSignature() {
        SecurityControllerImpl impl = (SecurityControllerImpl) controller;
        // The public key from getKeys(false) matches the key that signData(true, ...) signs with,
        // as the first verify shows.
        byte[] publicKey = impl.keyStoreController.getKeys(false).blockingGet().getPublicKey();
        byte[] signature = impl.signData(true, new byte[]{1, 2}).blockingGet();
        assertTrue(controller.verifyData(publicKey, new byte[]{1, 2}, signature).blockingGet());
        // Changing one data byte from 2 to 3 makes the same signature fail.
        assertFalse(controller.verifyData(publicKey, new byte[]{1, 3}, signature).blockingGet());
    }

    @Test
    public void openSessionWriteAndReceiveBoxAnswer() {
        SecureSessionControllerTest.Box box = new SecureSessionControllerTest.Box();
        // Opening runs the handshake against the Box, which answers hellos by default.
        assertEquals(SecurityController.SessionResult.SUCCESSFUL, controller.openSession(box, virtualKey(), false).blockingGet());
        // The Box sends answers through a PublishProcessor, which does not replay, so the
        // subscriber is attached before the write triggers the answer.
        TestSubscriber<UnencryptedData> received = controller.tlsDataReceived().test();
        assertEquals(SecurityController.OperationResult.SUCCESSFUL, controller.tlsWriteData(new byte[]{9}).blockingGet());
        received.awaitCount(1);
        // The controller framed the byte 9 as a record starting with 0x17, which is the last
        // record the box received.
        assertArrayEquals(new byte[]{0x17, 9}, box.fromPhone.get(box.fromPhone.size() - 1));
        // The box answered 0x17, 'o', 'k', 9, and the controller delivers it without the leading
        // 0x17.
        assertArrayEquals(new byte[]{'o', 'k', 9}, received.values().get(0).getData());
    }

    @Test
    public void writeWithoutOpenSessionIsRefused() {
        // With no session opened, the write is refused with TLS_SESSION_CLOSED rather than failing
        // with an error.
        assertEquals(SecurityController.OperationResult.TLS_SESSION_CLOSED, controller.tlsWriteData(new byte[]{9}).blockingGet());
    }
}
