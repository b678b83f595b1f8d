/*
 * End-to-end tests of the BLE client against a simulated vehicle box: scanning, connecting and
 * disconnecting, adapter on/off events, a file upload, and vehicle-data discovery, reads and
 * subscriptions. Each test starts from the client and box built in the base class, scans for the
 * box and connects through its helpers, then blocks on Rx results with TIMEOUT_S bounds or polls
 * with short sleeps. Streams under test are subscribed before the action that triggers them, so no
 * early event is lost.
 */
package com.solraria.kaas.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscriptionOptions;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataItemResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.BaseTestConsumer;
import io.reactivex.subscribers.TestSubscriber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The BLE layer's jobs, through KaasBleClient.create(context) and what it hands out, against the
 * vehicle-box stand-in on Robolectric's Bluetooth shadows.
 */
public class KaasBleJobsTest extends VehicleBoxTestBase {
    @Test
    public void scanFindsTheBoxByName() {
        KaasDevice device = scanBox();

        assertEquals(BOX_NAME, device.getName());
        assertEquals(KaasDevice.Type.Rabbit, KaasBleClientImpl.getTypeFromName(device.getName()));
    }

    @Test
    public void deviceConnectsAndReportsConnectionStateChanges() {
        KaasDevice device = scanBox();
        // Subscribed before connecting so the first CONNECTING transition is recorded.
        TestSubscriber<KaasBleConnection.BleConnectionState> states = device.observeConnectionStateChanges().test();

        TestSubscriber<KaasBleConnection> connection = connect(device);
        assertEquals(KaasBleConnection.BleConnectionState.CONNECTED, device.getConnectionState());
        assertEquals(KaasDevice.Type.Rabbit, connection.values().get(0).getType());

        device.disconnect();
        // awaitCount gives up quietly after the timeout; a missing state then shows up as a
        // mismatch in the list check below.
        states.awaitCount(4, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, TIMEOUT_S * 1000L);
        assertEquals(Arrays.asList(KaasBleConnection.BleConnectionState.CONNECTING,
                KaasBleConnection.BleConnectionState.CONNECTED,
                KaasBleConnection.BleConnectionState.DISCONNECTING,
                KaasBleConnection.BleConnectionState.DISCONNECTED), states.values());
        // After disconnect the device no longer holds a connection object.
        assertEquals(null, device.getKaasBleConnection());
    }

    @Test
    public void bluetoothStateStreamReportsAdapterOffAndOn() {
        // The first state is READY because setUp turned the adapter on.
        TestSubscriber<KaasBleClient.State> states = client.observeStateChanges().test();
        // Broadcasts sent before the client's receiver is registered would be lost, and the OFF/ON
        // pair would never reach the stream.
        awaitAdapterStateReceiver();

        setAdapter(false);
        setAdapter(true);

        states.awaitCount(3, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, TIMEOUT_S * 1000L);
        assertEquals(Arrays.asList(KaasBleClient.State.READY, KaasBleClient.State.BLUETOOTH_NOT_ENABLED, KaasBleClient.State.READY),
                states.values());
    }

    /** RxAndroidBle starts listening for adapter changes on a background thread after the subscription. */
    private void awaitAdapterStateReceiver() {
        // Polls every 10 ms for up to TIMEOUT_S; on timeout it returns without failing, and the
        // awaitCount in the test then comes up short.
        long deadline = System.currentTimeMillis() + TIMEOUT_S * 1000L;
        while (System.currentTimeMillis() < deadline) {
            for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
                if (receiver.getIntentFilter().hasAction(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    return;
                }
            }
            SystemClock.sleep(10);
        }
    }

    private void setAdapter(boolean on) {
        // The shadow adapter's flag and the broadcast extra are set together so a reader of either
        // sees the same state.
        shadowOf(adapter).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        // Broadcast receivers run on the main looper, so idling delivers the intent now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void transferReachesTheBoxWhole() {
        RabbitBleConnection connection = (RabbitBleConnection) connect(scanBox()).values().get(0);
        // A fixed seed makes the 1000 bytes the same on every run, and the payload is larger than
        // the 247 requested in connect.
        byte[] content = new byte[1000];
        new Random(4).nextBytes(content);

        // The 5 s is the request's own timeout; the outer Rx timeout bounds the whole wait at
        // TIMEOUT_S.
        Response response = connection.getTransferService()
                .send(new Request.Builder(URI.create("vk/keys")).post(content).timeout(5, TimeUnit.SECONDS).build())
                .timeout(TIMEOUT_S, TimeUnit.SECONDS).blockingGet();

        assertEquals(true, response.getErrorCode().isSuccessful());
        // The box stores what was posted under the request path, so the bytes can be compared
        // directly.
        assertArrayEquals(content, box.file("vk/keys"));
    }

    @Test
    public void vehicleDataDiscoverGetAndSubscribeDecodeTheBoxAnswers() {
        // Arguments are item, value, unit: item 1 reads 87.5 with unit 3, item 4 reads 12345 with
        // unit 1, as the checks below confirm.
        box.setReading(1, 87.5, 3);
        box.setReading(4, 12345, 1);
        RabbitBleConnection connection = (RabbitBleConnection) connect(scanBox()).values().get(0);

        List<Long> items = connection.getVehicleDataService().discoverVehicleData()
                .timeout(TIMEOUT_S, TimeUnit.SECONDS).blockingGet().getItemList();
        assertEquals(Arrays.asList(1L, 4L), items);

        VehicleDataResponse values = connection.getVehicleDataService()
                .requestVehicleData(new GetVehicleDataRequest(2, Arrays.asList(1L, 4L)))
                .timeout(TIMEOUT_S, TimeUnit.SECONDS).blockingGet();
        // Results are keyed by item id, each holding a list of readings; the first reading is
        // taken.
        VehicleDataItemResponse charge = values.getVehicleDataItems().get(1).get(0);
        assertEquals(87.5, ((Number) charge.getValue()).doubleValue(), 0.0);
        assertEquals(Integer.valueOf(3), charge.getUnit());
        assertEquals(12345, ((Number) values.getVehicleDataItems().get(4).get(0).getValue()).intValue());

        SubscribeVehicleDataRequest subscribe = new SubscribeVehicleDataRequest();
        subscribe.addItemSubscription(4, SubscriptionOptions.buildPeriodChangeOption(100));
        TestSubscriber<VehicleDataResponse> notifications = connection.getVehicleDataService().vehicleDataReceived(subscribe).test();
        notifications.awaitCount(1, BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, TIMEOUT_S * 1000L);
        // The first notification carries the current value before any change.
        assertEquals(12345, odometer(notifications, 0));
        box.setReading(4, 12400, 1);
        long deadline = System.currentTimeMillis() + TIMEOUT_S * 1000L;
        // valueCount() is at least 1 here, since one value was already checked; the loop waits
        // until the newest notification shows 12400 or TIMEOUT_S passes.
        while (odometer(notifications, notifications.valueCount() - 1) != 12400 && System.currentTimeMillis() < deadline) {
            SystemClock.sleep(10);
        }
        assertEquals(12400, odometer(notifications, notifications.valueCount() - 1));
        notifications.assertNoErrors();
    }

    /**
     * Reads item 4's first reading from the notification at index; an index past the received
     * count throws.
     */
    private static int odometer(TestSubscriber<VehicleDataResponse> notifications, int index) {
        return ((Number) notifications.values().get(index).getVehicleDataItems().get(4).get(0).getValue()).intValue();
    }
}
