/*
 * Holds a virtual key response as filled in by Gson, with one field per snake_case JSON key and a
 * plain getter for each, read by VirtualKeyMapper.toEntity. Keys missing from the JSON leave
 * strings and the four DateTime fields null, and the long, int and boolean fields 0 or false. Some
 * Java names differ from their keys, so match on the SerializedName value when adding or renaming
 * fields.
 */
package com.solraria.kaas.core.repository.net.pojo;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * Virtual key response.
 *
 */
public class VirtualKeyJson {

    @SerializedName("ecu_message_version")
    @Keep
    private long ecuMessageVersion;

    /**
     * May be null when absent; VirtualKeyMapper checks this and the other three DateTime fields
     * before converting them.
     */
    @SerializedName("validity_end_date")
    @Keep
    private DateTime validityEndDate;

    /**
     * The key says client_device while the field says accessDevice; both name the same value, and
     * the mapper passes it to the entity's client-device setter.
     */
    @SerializedName("client_device_number_of_actions_allowed")
    @Keep
    private int accessDeviceNumberOfActionsAllowed;

    /**
     * A primitive boolean, so an absent key reads as false and cannot be told apart from an
     * explicit false.
     */
    @SerializedName("client_device_public_key_online_flag")
    @Keep
    private boolean flagAccessDevicePublicKeyOnline;

    @SerializedName("id")
    @Keep
    private String id;

    @SerializedName("client_device_actions_allowed")
    @Keep
    private String accessDeviceActionsAllowed;

    @SerializedName("serial_number")
    @Keep
    private long serialNumber;

    @SerializedName("interval_start_date")
    @Keep
    private DateTime intervalStartDate;

    @SerializedName("shared_device_id")
    @Keep
    private String sharedDeviceId;

    @SerializedName("service_uuid")
    @Keep
    private String serviceUUID;

    @SerializedName("shared_device_module_type")
    @Keep
    private String sharedDeviceModuleType;

    @SerializedName("signature_middleware")
    @Keep
    private String signatureMiddleware;

    @SerializedName("bluetooth_name")
    @Keep
    private String bluetoothName;

    @SerializedName("shared_device_public_key")
    @Keep
    private String sharedDevicePublicKey;

    @SerializedName("validity_start_date")
    @Keep
    private DateTime validityStartDate;

    @SerializedName("interval_end_date")
    @Keep
    private DateTime intervalEndDate;

    /**
     * Bound to the plain "version" key, which is the virtual key's own version and is separate
     * from ecu_message_version.
     */
    @SerializedName("version")
    @Keep
    private long virtualKeyVersion;

    /**
     * Read by the mapper and stored on the entity as-is, with null when the key is absent.
     */
    @SerializedName("device_filter_key")
    @Keep
    private String deviceFilterKey;

    public final long getEcuMessageVersion() {
        return this.ecuMessageVersion;
    }

    public final DateTime getValidityEndDate() {
        return this.validityEndDate;
    }

    public final int getAccessDeviceNumberOfActionsAllowed() {
        return this.accessDeviceNumberOfActionsAllowed;
    }

    public final boolean getFlagAccessDevicePublicKeyOnline() {
        return this.flagAccessDevicePublicKeyOnline;
    }

    public final String getId() {
        return this.id;
    }

    public final String getAccessDeviceActionsAllowed() {
        return this.accessDeviceActionsAllowed;
    }

    public final long getSerialNumber() {
        return this.serialNumber;
    }

    public final DateTime getIntervalStartDate() {
        return this.intervalStartDate;
    }

    public final String getSharedDeviceId() {
        return this.sharedDeviceId;
    }

    public final String getServiceUUID() {
        return this.serviceUUID;
    }

    public final String getSharedDeviceModuleType() {
        return this.sharedDeviceModuleType;
    }

    public final String getSignatureMiddleware() {
        return this.signatureMiddleware;
    }

    public final String getBluetoothName() {
        return this.bluetoothName;
    }

    public final String getSharedDevicePublicKey() {
        return this.sharedDevicePublicKey;
    }

    public final DateTime getValidityStartDate() {
        return this.validityStartDate;
    }

    public final DateTime getIntervalEndDate() {
        return this.intervalEndDate;
    }

    public final long getVirtualKeyVersion() {
        return this.virtualKeyVersion;
    }

    public final String getDeviceFilterKey() {
        return this.deviceFilterKey;
    }
}
