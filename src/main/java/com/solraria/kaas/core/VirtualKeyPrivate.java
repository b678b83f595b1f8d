/*
 * Carries a virtual key's data, including its ids, versions, validity and interval dates, allowed
 * actions, public key, module type, filter key, service UUID and slot, and flattens it into an
 * Android Parcel and rebuilds it from one. The no-argument constructor and setters fill an
 * instance field by field, and writeToParcel plus the Parcel constructor move it between
 * components. Those two methods must handle the same fields in the same order, since a Parcel
 * carries no field names. Reading one value out of step shifts every later read.
 */
package com.solraria.kaas.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.ModuleType;

import org.joda.time.DateTime;

public class VirtualKeyPrivate implements Parcelable {
    private String id;
    private String sharedDeviceId;
    private String bluetoothName;
    private long ecuMessageVersion;
    private long virtualKeyVersion;
    private long serialNumber;
    private DateTime validityStartDate;
    private DateTime validityEndDate;
    private DateTime intervalStartDate;
    private DateTime intervalEndDate;
    private boolean flagClientDevicePublicKeyOnline;
    private String clientDeviceActionsAllowed;
    private int clientDeviceNumberOfActionsAllowed;
    private String sharedDevicePublicKey;
    private ModuleType sharedDeviceModuleType;
    private String signatureMiddleware;
    private String deviceFilterKey;
    private String serviceUUID;
    /**
     * Boxed so that "no slot" can be held as null, which the parcel code keeps apart from any
     * number.
     */
    private Integer slotId;

    public VirtualKeyPrivate() {
        // No-op
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getClientDeviceActionsAllowed() {
        return clientDeviceActionsAllowed;
    }

    public int getClientDeviceNumberOfActionsAllowed() {
        return clientDeviceNumberOfActionsAllowed;
    }

    public String getDeviceFilterKey() {
        return deviceFilterKey;
    }

    public long getEcuMessageVersion() {
        return ecuMessageVersion;
    }

    public String getId() {
        return id;
    }

    public DateTime getIntervalEndDate() {
        return intervalEndDate;
    }

    public DateTime getIntervalStartDate() {
        return intervalStartDate;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public String getServiceUUID() {
        return serviceUUID;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public ModuleType getSharedDeviceModuleType() {
        return sharedDeviceModuleType;
    }

    public String getSharedDevicePublicKey() {
        return sharedDevicePublicKey;
    }

    public String getSignatureMiddleware() {
        return signatureMiddleware;
    }

    public Integer getSlotId() {
        return slotId;
    }

    public DateTime getValidityEndDate() {
        return validityEndDate;
    }

    public DateTime getValidityStartDate() {
        return validityStartDate;
    }

    public long getVirtualKeyVersion() {
        return virtualKeyVersion;
    }

    public boolean isFlagClientDevicePublicKeyOnline() {
        return flagClientDevicePublicKeyOnline;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public void setClientDeviceActionsAllowed(String clientDeviceActionsAllowed) {
        this.clientDeviceActionsAllowed = clientDeviceActionsAllowed;
    }

    public void setClientDeviceNumberOfActionsAllowed(int clientDeviceNumberOfActionsAllowed) {
        this.clientDeviceNumberOfActionsAllowed = clientDeviceNumberOfActionsAllowed;
    }

    public void setDeviceFilterKey(String deviceFilterKey) {
        this.deviceFilterKey = deviceFilterKey;
    }

    public void setEcuMessageVersion(long ecuMessageVersion) {
        this.ecuMessageVersion = ecuMessageVersion;
    }

    public void setFlagClientDevicePublicKeyOnline(boolean flagClientDevicePublicKeyOnline) {
        this.flagClientDevicePublicKeyOnline = flagClientDevicePublicKeyOnline;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntervalEndDate(DateTime intervalEndDate) {
        this.intervalEndDate = intervalEndDate;
    }

    public void setIntervalStartDate(DateTime intervalStartDate) {
        this.intervalStartDate = intervalStartDate;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public void setSharedDeviceId(String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }

    /**
     * Takes the module type as a name and stores the ModuleType that ModuleType.fromString returns
     * for it, so callers never pass the enum directly.
     */
    public void setSharedDeviceModuleType(String moduleTypeName) {
            this.sharedDeviceModuleType = ModuleType.fromString(moduleTypeName);
    }

    public void setSharedDevicePublicKey(String sharedDevicePublicKey) {
        this.sharedDevicePublicKey = sharedDevicePublicKey;
    }

    public void setSignatureMiddleware(String signatureMiddleware) {
        this.signatureMiddleware = signatureMiddleware;
    }

    public void setSlotId(Integer slotId) {
        this.slotId = slotId;
    }

    public void setValidityEndDate(DateTime validityEndDate) {
        this.validityEndDate = validityEndDate;
    }

    public void setValidityStartDate(DateTime validityStartDate) {
        this.validityStartDate = validityStartDate;
    }

    public void setVirtualKeyVersion(long virtualKeyVersion) {
        this.virtualKeyVersion = virtualKeyVersion;
    }

    /**
     * Used by Android to rebuild instances from a Parcel through the Parcel constructor and to
     * allocate typed arrays. It is declared with a raw Creator, so both methods return Object.
     */
    public static final Creator<VirtualKeyPrivate> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new VirtualKeyPrivate(parcel);
        }

        public final Object[] newArray(int size) {
            return new VirtualKeyPrivate[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0, declaring that the flattened form holds no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor: three strings, three
        // longs, four dates, the flag, and so on. Adding a field means adding it at the same
        // position in both places.
        dest.writeString(id);
        dest.writeString(sharedDeviceId);
        dest.writeString(bluetoothName);
        dest.writeLong(ecuMessageVersion);
        dest.writeLong(virtualKeyVersion);
        dest.writeLong(serialNumber);
        // DateTime values go through Java serialization rather than a primitive write, so the
        // Parcel constructor casts each one back to DateTime.
        dest.writeSerializable(validityStartDate);
        dest.writeSerializable(validityEndDate);
        dest.writeSerializable(intervalStartDate);
        dest.writeSerializable(intervalEndDate);
        // A Parcel boolean is written as one byte, 1 for true and 0 for false, and read back as
        // "not zero".
        dest.writeByte((byte) (flagClientDevicePublicKeyOnline ? 1 : 0));
        dest.writeString(clientDeviceActionsAllowed);
        dest.writeInt(clientDeviceNumberOfActionsAllowed);
        dest.writeString(sharedDevicePublicKey);
        // The module type travels as its ordinal, with -1 standing for null. For example, the
        // third constant travels as 2. The value only maps back correctly if ModuleType has the
        // same constant order on both sides.
        dest.writeInt(sharedDeviceModuleType == null ? -1 : sharedDeviceModuleType.ordinal());
        dest.writeString(signatureMiddleware);
        dest.writeString(deviceFilterKey);
        dest.writeString(serviceUUID);
        // A null slot becomes the text "null" and a slot of 3 becomes "3". The Parcel constructor
        // reverses this by checking for "null" before it parses a number.
        dest.writeString(String.valueOf(slotId));
    }

    /**
     * Rebuilds an instance by reading the values in exactly the order writeToParcel wrote them.
     * Any mismatch in count or type shifts all later fields.
     */
    public VirtualKeyPrivate(Parcel in) {
        id = in.readString();
        sharedDeviceId = in.readString();
        bluetoothName = in.readString();
        ecuMessageVersion = in.readLong();
        virtualKeyVersion = in.readLong();
        serialNumber = in.readLong();
        validityStartDate = (DateTime) in.readSerializable();
        validityEndDate = (DateTime) in.readSerializable();
        intervalStartDate = (DateTime) in.readSerializable();
        intervalEndDate = (DateTime) in.readSerializable();
        flagClientDevicePublicKeyOnline = in.readByte() != 0;
        clientDeviceActionsAllowed = in.readString();
        clientDeviceNumberOfActionsAllowed = in.readInt();
        sharedDevicePublicKey = in.readString();
        int tmpSharedDeviceModuleType = in.readInt();
        // Undoes the ordinal encoding: -1 gives null, and any other value indexes
        // ModuleType.values(). An index outside that array throws.
        sharedDeviceModuleType = tmpSharedDeviceModuleType == -1 ? null : ModuleType.values()[tmpSharedDeviceModuleType];
        signatureMiddleware = in.readString();
        deviceFilterKey = in.readString();
        serviceUUID = in.readString();
        String tmpSlotId = in.readString();
        // Undoes the slot encoding. The text "null" restores a null slot, and text like "3" is
        // parsed back to 3.
        slotId = tmpSlotId.equals("null") ? null : Integer.parseInt(tmpSlotId);
    }
}
