/*
 * Checks the rules and failure paths of the BLE client: how an advertised name maps to a box type,
 * SPROT reads that succeed or name an unknown resource, vehicle-data items the box does not have,
 * and a connection whose authentication fails. Tests use the base class's box and connect helpers;
 * connection() and transfer() wrap scan and connect, and awaitTrue polls for effects that arrive
 * after the call under test returns.
 */
package com.solraria.kaas.ble;

import com.solraria.kaas.ble.exception.BleAuthenticationException;
import com.solraria.kaas.ble.internal.authentication.AuthenticationController;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.exception.VehicleDataException;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscriptionOptions;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataItemResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;

import org.junit.Test;

import java.net.URI;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.subscribers.TestSubscriber;
import stubs.box.VehicleBox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules and error paths the BLE jobs rest on: box typing by name, SPROT reads and their failures,
 * vehicle-data items the box lacks, and a failed authentication.
 */
public class KaasBleRulesTest extends VehicleBoxTestBase {

    @Test
    public void boxTypeFollowsTheAdvertisedName() {
        // Accepted forms: 4-4-12 lowercase hex groups, or "ACCM" plus 16 letters and digits; "RCK"
        // plus 15 characters is the second-generation type.
        assertEquals(KaasDevice.Type.Rabbit, KaasBleClientImpl.getTypeFromName("0a1b-2c3d-0123456789ab"));
        assertEquals(KaasDevice.Type.Rabbit, KaasBleClientImpl.getTypeFromName("ACCMabcdefghij012345"));
        assertEquals(KaasDevice.Type.RemoteCloudKeyGenTwo, KaasBleClientImpl.getTypeFromName("RCKabcDEF012345678"));
        // The UUID-like Rabbit pattern is lowercase hex only.
        assertEquals(KaasDevice.Type.Other, KaasBleClientImpl.getTypeFromName("0A1B-2C3D-0123456789AB"));
        // The ACCM prefix alone is not enough; the rest must match the 16-character form.
        assertEquals(KaasDevice.Type.Other, KaasBleClientImpl.getTypeFromName("ACCM-short"));
    }

    @Test
    public void sprotReadReceivesTheWholeFileAndAcknowledgesIt() {
        byte[] content = new byte[600];
        // Seed 7 makes the 600 bytes repeatable; the box serves them under "ecu/log".
        new Random(7).nextBytes(content);
        box.putFile("ecu/log", content);
        TransferService transfer = transfer();

        Response response = transfer.send(new Request.Builder(URI.create("ecu/log")).get().timeout(5, TimeUnit.SECONDS).build())
                .timeout(TIMEOUT_S, TimeUnit.SECONDS).blockingGet();

        assertEquals(SegProtocolError.NO_ERROR, response.getErrorCode());
        assertArrayEquals(content, response.getContent());
        // The acknowledgement can reach the box after the response has been delivered, so this
        // polls instead of checking once.
        awaitTrue(() -> box.acknowledgements().contains("ecu/log"));
    }

    @Test
    public void sprotReadOfAnUnknownResourceAnswersInvalidResource() {
        Response response = transfer().send(new Request.Builder(URI.create("no/such")).get().timeout(5, TimeUnit.SECONDS).build())
                .timeout(TIMEOUT_S, TimeUnit.SECONDS).blockingGet();

        assertEquals(SegProtocolError.INVALID_RESOURCE, response.getErrorCode());
        // An error response carries no content at all, not an empty array.
        assertNull(response.getContent());
    }

    @Test
    public void vehicleDataFlagsItemsTheBoxLacks() {
        box.setReading(1, 50, 3);
        RabbitBleConnection connection = connection();

        VehicleDataResponse values = connection.getVehicleDataService()
                .requestVehicleData(new GetVehicleDataRequest(2, java.util.Arrays.asList(1L, 9L)))
                .timeout(TIMEOUT_S, TimeUnit.SECONDS).blockingGet();
        // Item 9 was never set, so its reading comes back with an error code and no value, while
        // the whole request still succeeds.
        VehicleDataItemResponse missing = values.getVehicleDataItems().get(9).get(0);
        assertEquals(Integer.valueOf(VehicleBox.ITEM_NOT_AVAILABLE), missing.getError());
        assertNull(missing.getValue());

        SubscribeVehicleDataRequest subscribe = new SubscribeVehicleDataRequest();
        subscribe.addItemSubscription(9, SubscriptionOptions.buildOnChangeOption());
        TestSubscriber<VehicleDataResponse> notifications = connection.getVehicleDataService().vehicleDataReceived(subscribe).test();
        // awaitDone waits for the stream to end; subscribing to a missing item ends it with an
        // error, not with a notification.
        notifications.awaitDone(TIMEOUT_S, TimeUnit.SECONDS);
        notifications.assertError(VehicleDataException.class);
    }

    @Test
    public void failedAuthenticationEndsTheConnectionWithoutConnectedState() {
        KaasDevice device = scanBox();
        // Fails every attempt; revoke has nothing to undo.
        AuthenticationController refusing = new AuthenticationController() {
            @Override
            public Single<AuthenticationState> authenticate(KaasBleConnection kaasBleConnection) {
                return Single.just(AuthenticationState.AUTHENTICATION_FAILED);
            }

            @Override
            public void revoke() {
            }
        };

        // 247 matches the value used by the connect helper, so only the authentication result
        // differs.
        TestSubscriber<KaasBleConnection> connection = device.establishConnection(new KaasDeviceConfig.Builder(refusing, 247).build()).test();
        connection.awaitDone(TIMEOUT_S, TimeUnit.SECONDS);

        connection.assertError(BleAuthenticationException.class);
        // The failed attempt leaves no connection on the device and never reports CONNECTED.
        assertNull(device.getKaasBleConnection());
        assertTrue(device.getConnectionState() != KaasBleConnection.BleConnectionState.CONNECTED);
    }

    /**
     * Goes through connect, so the connection is added to held and stays reachable for the test.
     */
    private RabbitBleConnection connection() {
        return (RabbitBleConnection) connect(scanBox()).values().get(0);
    }

    private TransferService transfer() {
        return connection().getTransferService();
    }

    /**
     * Polls every 10 ms up to TIMEOUT_S and then asserts, so a condition that never holds fails
     * the test.
     */
    private static void awaitTrue(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_S * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            android.os.SystemClock.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
