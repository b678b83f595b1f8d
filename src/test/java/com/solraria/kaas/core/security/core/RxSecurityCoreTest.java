/*
 * Checks a round trip with the security core's session key pair. A generated pair's public key
 * comes as PEM text, and a signature made with its private key verifies over the same data but not
 * over different data.
 */
package com.solraria.kaas.core.security.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The session key pair of the security core (RxSecurityCore over the native stand-in): generation,
 * signature and its check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class RxSecurityCoreTest {
    private final RxSecurityCore core = new RxSecurityCore();

    @Test
    public void generateSessionKeyPairGivesPublicKey() {
        EccKeypair pair = core.getKeypair().blockingGet();
        assertTrue(new String(pair.getPublicKey()).startsWith("-----BEGIN PUBLIC KEY-----\n"));
        byte[] data = {1, 2, 3};
        byte[] signature = core.sign(pair.getPrivateKey(), data).blockingGet();
        // KeyStatus.of(0) is the status verify returns for a signature that matches its data.
        assertEquals(KeyStatus.of(0), core.verify(pair.getPublicKey(), data, signature).blockingGet());
    }

    @Test
    public void verificationFailsForOtherData() {
        EccKeypair pair = core.getKeypair().blockingGet();
        byte[] signature = core.sign(pair.getPrivateKey(), new byte[]{1}).blockingGet();
        // Only inequality is asserted, so any status other than KeyStatus.of(0) passes.
        assertNotEquals(KeyStatus.of(0), core.verify(pair.getPublicKey(), new byte[]{2}, signature).blockingGet());
    }
}
