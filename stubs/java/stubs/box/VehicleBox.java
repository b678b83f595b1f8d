package stubs.box;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;
import com.solraria.kaas.ble.KaasBleProfile;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataOperation;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a Rabbit vehicle box (a BLE device), run on Robolectric's Bluetooth shadows: it
 * advertises its name and the Rabbit service UUIDs (KaasBleProfile) to the LE scanner, serves the
 * secure-channel, file-transfer and vehicle-data characteristics on every GATT connection, and
 * answers the writes the way a box does: SPROT acknowledgements and frames on the transfer
 * service, CBOR replies on the vehicle-data service, and the plain TLS records of the native
 * security stand-in (stubs/native) on the secure channel, each behind the key's slot byte: it
 * accepts the client's handshake (or refuses every key, refuseKeys) and carries out the door and
 * immobilizer commands sent as application data, answering each with the done status. Files and readings
 * live in memory; "se/msg_id" (the last ECU message id applied) stays 0.
 * Answers go out as notifications on the box's own thread, a little after the write, and only once
 * the SDK has enabled notifications on that characteristic, as a real radio link would.
 */
public final class VehicleBox {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ANSWER_DELAY_MS = 20;
    private static final long NOTIFY_WAIT_MS = 5000;
    private static final long ENABLE_GRACE_MS = 100;

    // SPROT codes and layout, as the SDK's segmentation protocol puts them on the wire.
    private static final int REQUEST_READ = 0;
    private static final int REQUEST_WRITE = 1;
    private static final int RESPONSE_OK = 16;
    private static final int RESPONSE_INVALID_RESOURCE = 22;
    private static final int SPROT_HEADER = 9;

    // Plain secure-channel records (stubs/native/native_security_client.c).
    private static final byte CLIENT_HELLO = 0x01;
    private static final byte SERVER_HELLO = 0x02;
    private static final byte ALERT = 0x15;
    private static final byte APP_DATA = 0x17;

    /** Error code the box puts on a requested item it has no reading for. */
    public static final int ITEM_NOT_AVAILABLE = 1;

    // Command codes (library.external.Command) the box acts on, and its reply status bytes.
    private static final byte UNLOCK = 0;
    private static final byte LOCK = 1;
    private static final byte DISABLE_IMMOBILIZER = 2;
    private static final byte ENABLE_IMMOBILIZER = 3;
    private static final byte UNLOCK_AND_DISABLE_IMMOBILIZER = 4;
    private static final byte[] COMMAND_DONE = {0x00, (byte) 0x90};
    // TLS alert description "bad certificate": the box refuses the client's key.
    private static final byte BAD_CERTIFICATE = 42;

    private final Context context;
    private final String name;
    private final String macAddress;
    private final int frameSize;
    private final ObjectMapper cbor = new ObjectMapper(new CBORFactory());
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "vehicle-box-radio");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<Long, Map<String, Object>> readings = new ConcurrentHashMap<>();
    private final Set<Long> subscriptions = ConcurrentHashMap.newKeySet();
    private final List<byte[]> secureChannelData = new CopyOnWriteArrayList<>();
    private final List<String> acknowledgements = new CopyOnWriteArrayList<>();
    private final Map<String, List<byte[]>> writes = new ConcurrentHashMap<>();
    private volatile boolean secureSessionOpen;
    private volatile boolean keysRefused;
    private volatile boolean locked = true;
    private volatile boolean immobilized = true;
    private volatile Link link;

    // Upload in progress (SPROT write): request id, resource, expected length, bytes so far.
    private int uploadRequestId;
    private String uploadResource;
    private int uploadLength;
    private ByteArrayOutputStream upload;

    /**
     * @param frameSize SPROT frame size the box uses (the SDK's per-connection maximum frame size)
     */
    public VehicleBox(Context context, String name, String macAddress, int frameSize) {
        this.context = context;
        this.name = name;
        this.macAddress = macAddress;
        this.frameSize = frameSize;
        // No ECU message applied yet: the message id the box reports is 0.
        files.put("se/msg_id", new byte[4]);
    }

    /**
     * Makes the box reachable: the device gets its name, accepts GATT connections, and its
     * advertisement (name and service UUIDs) is handed to every LE scan started from now on.
     */
    public void advertise() {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(macAddress);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::onNewGattConnection);
        ScanRecord record = ScanRecord.parseFromBytes(advertisement());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos()));
    }

    /** Drops the radio link from the box side, as when the box goes out of range. */
    public void dropLink() {
        Link current = link;
        if (current != null) {
            radio.execute(() -> current.app.onConnectionStateChange(current.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    /** A file the SDK wrote to the box (SPROT write), or null. */
    public byte[] file(String resource) {
        return files.get(resource);
    }

    /** Puts a file on the box for the SDK to read (SPROT read). */
    public void putFile(String resource, byte[] content) {
        files.put(resource, content);
    }

    /** Every file the SDK wrote to a resource (SPROT write), in order. */
    public List<byte[]> writes(String resource) {
        return writes.getOrDefault(resource, Collections.emptyList());
    }

    /** From now on the box refuses every client key at the secure-channel handshake. */
    public void refuseKeys() {
        keysRefused = true;
    }

    /** The doors, as the last LOCK or UNLOCK command left them (locked at start). */
    public boolean isLocked() {
        return locked;
    }

    /** The immobilizer, as the last command that sets it left it (on at start). */
    public boolean isImmobilized() {
        return immobilized;
    }

    /** Resources whose read the SDK acknowledged as received whole. */
    public List<String> acknowledgements() {
        return acknowledgements;
    }

    /** Application data received over the secure channel, in order. */
    public List<byte[]> secureChannelData() {
        return secureChannelData;
    }

    public boolean isSecureSessionOpen() {
        return secureSessionOpen;
    }

    /**
     * Sets the box's current reading of an item (time = now, epoch seconds). A subscribed item is
     * sent to the SDK as a notification.
     */
    public void setReading(long itemId, Object value, Integer unit) {
        Map<String, Object> reading = new LinkedHashMap<>();
        reading.put("v", value);
        if (unit != null) {
            reading.put("u", unit);
        }
        reading.put("t", System.currentTimeMillis() / 1000L);
        readings.put(itemId, reading);
        if (subscriptions.contains(itemId)) {
            radio.execute(() -> notifyValues(VehicleDataOperation.NOTIFICATION, Collections.singletonList(itemId)));
        }
    }

    // Flags, complete local name, complete list of 128-bit service UUIDs.
    private byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        List<UUID> services = Arrays.asList(
                KaasBleProfile.Rabbit.SecureChannelService.SERVICE_UUID,
                KaasBleProfile.Rabbit.TransferFileService.SERVICE_UUID,
                KaasBleProfile.Rabbit.VehicleDataService.SERVICE_UUID);
        ByteBuffer buffer = ByteBuffer.allocate(3 + 2 + nameBytes.length + 2 + 16 * services.size());
        buffer.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        buffer.put((byte) (1 + nameBytes.length)).put((byte) 0x09).put(nameBytes);
        buffer.put((byte) (1 + 16 * services.size())).put((byte) 0x07);
        for (UUID uuid : services) {
            // 128-bit UUIDs are little-endian in advertising data.
            ByteBuffer le = ByteBuffer.allocate(16);
            le.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
            byte[] bytes = le.array();
            for (int i = bytes.length - 1; i >= 0; i--) {
                buffer.put(bytes[i]);
            }
        }
        return buffer.array();
    }

    private void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        Link newLink = new Link(gatt, shadowGatt.getGattCallback());
        for (BluetoothGattService service : newLink.services) {
            shadowGatt.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadowGatt.allowCharacteristicNotification(characteristic);
            }
        }
        shadowGatt.setGattCallback(newLink);
        link = newLink;
        secureSessionOpen = false;
        // The box accepts at once: the SDK sees the connection come up.
        shadowGatt.notifyConnection(macAddress);
    }

    private void onWrite(UUID uuid, byte[] value) {
        if (KaasBleProfile.Rabbit.TransferFileService.TFS_FILE_TX_CHARACTERISTIC_UUID.equals(uuid)) {
            onTransfer(value);
        } else if (KaasBleProfile.Rabbit.VehicleDataService.VDS_TX_CHARACTERISTIC_UUID.equals(uuid)) {
            onVehicleData(value);
        } else if (KaasBleProfile.Rabbit.SecureChannelService.SCS_AUTH_TX_CHARACTERISTIC_UUID.equals(uuid)) {
            onSecureChannel(value);
        }
    }

    // ---- file transfer (SPROT): a zero frame number marks a header, any other a data frame ----

    private void onTransfer(byte[] frame) {
        if (frame.length >= SPROT_HEADER && frame[0] == 0 && frame[1] == 0) {
            int code = frame[2] & 0x1F;
            int requestId = frame[3] & 0xFF;
            int length = ByteBuffer.wrap(frame, 4, 4).getInt();
            int resourceLength = (frame[8] & 0x1F) + 1;
            String resource = new String(frame, SPROT_HEADER, Math.min(resourceLength, frame.length - SPROT_HEADER), StandardCharsets.UTF_8);
            if (code == REQUEST_WRITE) {
                uploadRequestId = requestId;
                uploadResource = resource;
                uploadLength = length;
                upload = new ByteArrayOutputStream();
                sendTransfer(header(RESPONSE_OK, requestId, 0, resource));
            } else if (code == REQUEST_READ) {
                byte[] content = files.get(resource);
                if (content == null) {
                    sendTransfer(header(RESPONSE_INVALID_RESOURCE, requestId, 0, resource));
                } else {
                    sendTransfer(header(RESPONSE_OK, requestId, content.length, resource));
                    int number = 0;
                    for (int offset = 0; offset < content.length; offset += frameSize - 2) {
                        int size = Math.min(frameSize - 2, content.length - offset);
                        ByteBuffer data = ByteBuffer.allocate(2 + size);
                        data.putShort((short) ++number).put(content, offset, size);
                        sendTransfer(data.array());
                    }
                }
            } else if (code == RESPONSE_OK) {
                acknowledgements.add(resource);
            }
        } else if (upload != null && frame.length > 2) {
            upload.write(frame, 2, frame.length - 2);
            if (upload.size() >= uploadLength) {
                files.put(uploadResource, Arrays.copyOf(upload.toByteArray(), uploadLength));
                writes.computeIfAbsent(uploadResource, k -> new CopyOnWriteArrayList<>()).add(files.get(uploadResource));
                upload = null;
                sendTransfer(header(RESPONSE_OK, uploadRequestId, 0, uploadResource));
            }
        }
    }

    private static byte[] header(int code, int requestId, int payloadLength, String resource) {
        byte[] resourceBytes = resource.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(SPROT_HEADER + resourceBytes.length);
        buffer.put((byte) 0).put((byte) 0).put((byte) ((1 << 5) | code)).put((byte) requestId)
                .putInt(payloadLength).put((byte) (resourceBytes.length - 1)).put(resourceBytes);
        return buffer.array();
    }

    private void sendTransfer(byte[] bytes) {
        send(KaasBleProfile.Rabbit.TransferFileService.TFS_FILE_RX_CHARACTERISTIC_UUID, bytes);
    }

    // ---- vehicle data: byte 0 = 1, byte 1 = operation, then CBOR ----

    private void onVehicleData(byte[] request) {
        try {
            byte[] body = Arrays.copyOfRange(request, 2, request.length);
            if (request[1] == VehicleDataOperation.DISCOVER.getValue()) {
                sendVehicleData(VehicleDataOperation.DISCOVER, cbor.writeValueAsBytes(new ArrayList<>(new TreeMap<>(readings).keySet())));
            } else if (request[1] == VehicleDataOperation.GET_VALUES.getValue()) {
                notifyValues(VehicleDataOperation.GET_VALUES, cbor.readValue(body, new TypeReference<List<Long>>() { }));
            } else if (request[1] == VehicleDataOperation.SUBSCRIBE.getValue()) {
                List<Map<Long, Map<String, Object>>> items = cbor.readValue(body, new TypeReference<List<Map<Long, Map<String, Object>>>>() { });
                List<Map<Long, Integer>> statuses = new ArrayList<>();
                for (Map<Long, Map<String, Object>> item : items) {
                    for (Map.Entry<Long, Map<String, Object>> entry : item.entrySet()) {
                        boolean known = readings.containsKey(entry.getKey());
                        statuses.add(Collections.singletonMap(entry.getKey(), known ? 0 : ITEM_NOT_AVAILABLE));
                        if (known) {
                            subscribe(entry.getKey(), entry.getValue());
                        }
                    }
                }
                sendVehicleData(VehicleDataOperation.SUBSCRIBE, cbor.writeValueAsBytes(statuses));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Vehicle box could not read the request", e);
        }
    }

    /**
     * "c": the item is sent on every change (setReading); "p": it is sent every p milliseconds
     * while the link is up.
     */
    private void subscribe(Long itemId, Map<String, Object> options) {
        if (Boolean.TRUE.equals(options.get("c"))) {
            subscriptions.add(itemId);
        }
        Object period = options.get("p");
        // A period of 0 asks for reports on change only.
        if (period instanceof Number && ((Number) period).longValue() > 0) {
            Link current = link;
            long millis = ((Number) period).longValue();
            radio.scheduleAtFixedRate(() -> {
                if (link != current || !current.connected) {
                    // Ends the periodic task with its link.
                    throw new IllegalStateException("link closed");
                }
                notifyValues(VehicleDataOperation.NOTIFICATION, Collections.singletonList(itemId));
            }, millis, millis, TimeUnit.MILLISECONDS);
        }
    }

    // [{id: [reading]}...]: the reading, or an error code for an item the box has no value for.
    private void notifyValues(VehicleDataOperation operation, List<Long> itemIds) {
        List<Map<Long, List<Map<String, Object>>>> items = new ArrayList<>();
        for (Long itemId : itemIds) {
            Map<String, Object> reading = readings.get(itemId);
            if (reading == null) {
                reading = Collections.singletonMap("e", ITEM_NOT_AVAILABLE);
            }
            items.add(Collections.singletonMap(itemId, Collections.singletonList(reading)));
        }
        try {
            sendVehicleData(operation, cbor.writeValueAsBytes(items));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Vehicle box could not write the reply", e);
        }
    }

    private void sendVehicleData(VehicleDataOperation operation, byte[] body) {
        byte[] reply = new byte[2 + body.length];
        reply[0] = 1;
        reply[1] = operation.getValue();
        System.arraycopy(body, 0, reply, 2, body.length);
        send(KaasBleProfile.Rabbit.VehicleDataService.VDS_RX_CHARACTERISTIC_UUID, reply);
    }

    // ---- secure channel: the plain TLS records of the native security stand-in ----

    /**
     * Each frame starts with the slot of the key on the box (a Rabbit box holds several keys), then
     * the record; the box answers on the same slot.
     */
    private void onSecureChannel(byte[] frame) {
        if (frame.length < 2) {
            return;
        }
        byte slot = frame[0];
        byte[] record = Arrays.copyOfRange(frame, 1, frame.length);
        if (record[0] == CLIENT_HELLO && keysRefused) {
            sendSecure(slot, ALERT, BAD_CERTIFICATE);
        } else if (record[0] == CLIENT_HELLO) {
            secureSessionOpen = true;
            sendSecure(slot, SERVER_HELLO);
        } else if (record[0] == APP_DATA && secureSessionOpen) {
            secureChannelData.add(Arrays.copyOfRange(record, 1, record.length));
            if (record.length > 1) {
                onCommand(slot, record[1]);
            }
        } else if (record[0] == ALERT) {
            secureSessionOpen = false;
        }
    }

    /** Carries out a command and answers it: its code, then the status bytes of a done command. */
    private void onCommand(byte slot, byte command) {
        if (command == UNLOCK || command == UNLOCK_AND_DISABLE_IMMOBILIZER) {
            locked = false;
        } else if (command == LOCK) {
            locked = true;
        }
        if (command == DISABLE_IMMOBILIZER || command == UNLOCK_AND_DISABLE_IMMOBILIZER) {
            immobilized = false;
        } else if (command == ENABLE_IMMOBILIZER) {
            immobilized = true;
        }
        sendSecure(slot, APP_DATA, command, COMMAND_DONE[0], COMMAND_DONE[1]);
    }

    private void sendSecure(byte slot, byte... record) {
        byte[] frame = new byte[1 + record.length];
        frame[0] = slot;
        System.arraycopy(record, 0, frame, 1, record.length);
        send(KaasBleProfile.Rabbit.SecureChannelService.SCS_AUTH_RX_CHARACTERISTIC_UUID, frame);
    }

    // ---- radio ----

    /**
     * Queues a notification on the box thread. The thread waits until the SDK has enabled
     * notifications on the characteristic, so answers stay in order and none is lost.
     */
    private void send(UUID characteristicUuid, byte[] value) {
        Link current = link;
        radio.schedule(() -> current.deliver(characteristicUuid, value), ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /** One GATT connection: the box's services for it, and the SDK's callback it answers through. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final List<BluetoothGattService> services = new ArrayList<>();
        volatile boolean connected = true;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
            services.add(service(KaasBleProfile.Rabbit.SecureChannelService.SERVICE_UUID,
                    KaasBleProfile.Rabbit.SecureChannelService.SCS_AUTH_RX_CHARACTERISTIC_UUID,
                    KaasBleProfile.Rabbit.SecureChannelService.SCS_AUTH_TX_CHARACTERISTIC_UUID));
            services.add(service(KaasBleProfile.Rabbit.TransferFileService.SERVICE_UUID,
                    KaasBleProfile.Rabbit.TransferFileService.TFS_FILE_RX_CHARACTERISTIC_UUID,
                    KaasBleProfile.Rabbit.TransferFileService.TFS_FILE_TX_CHARACTERISTIC_UUID));
            services.add(service(KaasBleProfile.Rabbit.VehicleDataService.SERVICE_UUID,
                    KaasBleProfile.Rabbit.VehicleDataService.VDS_RX_CHARACTERISTIC_UUID,
                    KaasBleProfile.Rabbit.VehicleDataService.VDS_TX_CHARACTERISTIC_UUID));
        }

        private BluetoothGattService service(UUID serviceUuid, UUID notifyUuid, UUID writeUuid) {
            BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (UUID uuid : Arrays.asList(notifyUuid, writeUuid)) {
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_WRITE);
                characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(characteristic);
            }
            return service;
        }

        private BluetoothGattCharacteristic characteristic(UUID uuid) {
            for (BluetoothGattService service : services) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
                if (characteristic != null) {
                    return characteristic;
                }
            }
            return null;
        }

        // Runs on the box thread.
        void deliver(UUID uuid, byte[] value) {
            BluetoothGattCharacteristic characteristic = characteristic(uuid);
            BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
            // Wall time: the box thread is outside Robolectric's looper clock.
            long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(NOTIFY_WAIT_MS);
            boolean waited = false;
            while (connected && !Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue())) {
                if (System.nanoTime() > deadline) {
                    return;
                }
                waited = true;
                pause(5);
            }
            if (waited) {
                // Notifications just got enabled: the SDK attaches its listener only after the
                // descriptor write is acknowledged, so the box leaves it that moment.
                pause(ENABLE_GRACE_MS);
            }
            if (connected) {
                characteristic.setValue(value);
                app.onCharacteristicChanged(gatt, characteristic);
            }
        }

        private void pause(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(gatt, characteristic, status);
            // The value is copied now: the SDK reuses the characteristic for its next write.
            UUID uuid = characteristic.getUuid();
            byte[] value = characteristic.getValue().clone();
            radio.execute(() -> onWrite(uuid, value));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            app.onReliableWriteCompleted(gatt, status);
        }
    }
}
