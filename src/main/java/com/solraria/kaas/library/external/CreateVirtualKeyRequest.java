/*
 * Holds the parameters for creating a virtual key: an id, the shared device, a validity window,
 * the count and list of actions the accessing device may perform, whether its public key is
 * online, and a set of csm counter flags and client strings. Every field is final and set once by
 * the private constructor from a Builder. Builder.build() is therefore the only way to get an
 * instance, and the object exposes only getters and a multi-line toString().
 */
package com.solraria.kaas.library.external;

import org.joda.time.DateTime;

public class CreateVirtualKeyRequest {

    private final String id;

    private final String sharedDeviceId;

    /**
     * The window bounds are stored as given. Nothing checks that either is non-null or that the
     * start comes before the end.
     */
    private final DateTime validityStartDate;

    private final DateTime validityEndDate;

    /**
     * This is a boxed Long, so it holds null when the builder was given null. Unboxing the
     * getter's result into a long would then throw NullPointerException.
     */
    private final Long accessDeviceNumberOfActionsAllowed;

    private final String accessDeviceActionsAllowed;

    /**
     * Like the other Boolean fields, a null here stays null and is not defaulted to false. Callers
     * must null-check before unboxing.
     */
    private final Boolean flagAccessDevicePublicKeyOnline;

    private final Boolean csmFreezeSecurityCounterFlag;

    private final Boolean csmIncrementSecurityCounterFlag;

    private final String csmClientData;

    private final String csmClientSecurityData;

    private final String csmClientSecurityCode;


    public String getAccessDeviceActionsAllowed() {
        return accessDeviceActionsAllowed;
    }

    public Long getAccessDeviceNumberOfActionsAllowed() {
        return accessDeviceNumberOfActionsAllowed;
    }

    public String getCsmClientData() {
        return csmClientData;
    }

    public String getCsmClientSecurityCode() {
        return csmClientSecurityCode;
    }

    public String getCsmClientSecurityData() {
        return csmClientSecurityData;
    }

    public Boolean getCsmFreezeSecurityCounterFlag() {
        return csmFreezeSecurityCounterFlag;
    }

    public Boolean getCsmIncrementSecurityCounterFlag() {
        return csmIncrementSecurityCounterFlag;
    }

    public Boolean getFlagAccessDevicePublicKeyOnline() {
        return flagAccessDevicePublicKeyOnline;
    }

    public String getId() {
        return id;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public DateTime getValidityEndDate() {
        return validityEndDate;
    }

    public DateTime getValidityStartDate() {
        return validityStartDate;
    }

    /**
     * Puts each field on its own tab-indented line, with string fields in single quotes and absent
     * values printed as null. For example, an id of abc appears as id='abc'. Every field is
     * printed, including the csm security data and code.
     */
    @Override
    public String toString() {
        return "CreateVirtualKeyRequest{" +
                "\n\tid='" + id + '\'' +
                ",\n\tsharedDeviceId='" + sharedDeviceId + '\'' +
                ",\n\tvalidityStartDate=" + validityStartDate +
                ",\n\tvalidityEndDate=" + validityEndDate +
                ",\n\taccessDeviceNumberOfActionsAllowed=" + accessDeviceNumberOfActionsAllowed +
                ",\n\taccessDeviceActionsAllowed='" + accessDeviceActionsAllowed + '\'' +
                ",\n\tflagAccessDevicePublicKeyOnline=" + flagAccessDevicePublicKeyOnline +
                ",\n\tcsmFreezeSecurityCounterFlag=" + csmFreezeSecurityCounterFlag +
                ",\n\tcsmIncrementSecurityCounterFlag=" + csmIncrementSecurityCounterFlag +
                ",\n\tcsmClientData='" + csmClientData + '\'' +
                ",\n\tcsmClientSecurityData='" + csmClientSecurityData + '\'' +
                ",\n\tcsmClientSecurityCode='" + csmClientSecurityCode + '\'' +
                ",\n}";
    }

    /**
     * Copies the builder's twelve fields one by one. The builder's clientDevice names map to this
     * class's accessDevice names; for example, clientDeviceActionsAllowed becomes
     * accessDeviceActionsAllowed. Adding a field means updating the builder, this constructor, a
     * getter and toString().
     */
    private CreateVirtualKeyRequest(Builder builder) {
        this.id = builder.id;
        this.sharedDeviceId = builder.sharedDeviceId;
        this.validityStartDate = builder.validityStartDate;
        this.validityEndDate = builder.validityEndDate;
        this.accessDeviceNumberOfActionsAllowed = builder.clientDeviceNumberOfActionsAllowed;
        this.accessDeviceActionsAllowed = builder.clientDeviceActionsAllowed;
        this.flagAccessDevicePublicKeyOnline = builder.flagClientDevicePublicKeyOnline;
        this.csmFreezeSecurityCounterFlag = builder.csmFreezeSecurityCounterFlag;
        this.csmIncrementSecurityCounterFlag = builder.csmIncrementSecurityCounterFlag;
        this.csmClientData = builder.csmClientData;
        this.csmClientSecurityData = builder.csmClientSecurityData;
        this.csmClientSecurityCode = builder.csmClientSecurityCode;
    }

    /**
     * Gives outside callers their only route to the private constructor.
     */
    public static class Builder {
        private String id;
        private final String sharedDeviceId;
        private final DateTime validityStartDate;
        private final DateTime validityEndDate;
        private final Long clientDeviceNumberOfActionsAllowed;
        private final String clientDeviceActionsAllowed;
        private final Boolean flagClientDevicePublicKeyOnline;
        private Boolean csmFreezeSecurityCounterFlag;
        private Boolean csmIncrementSecurityCounterFlag;
        private String csmClientData;
        private String csmClientSecurityData;
        private String csmClientSecurityCode;

        /**
         * Takes the seven non-csm values at once and stores them without any checks. Its
         * parameters use accessDevice names while its fields use clientDevice names, and the
         * private constructor maps them back.
         */
        public Builder(String id, String sharedDeviceId, DateTime validityStartDate, DateTime validityEndDate, Long accessDeviceNumberOfActionsAllowed, String accessDeviceActionsAllowed, Boolean flagAccessDevicePublicKeyOnline) {
            this.id = id;
            this.sharedDeviceId = sharedDeviceId;
            this.validityStartDate = validityStartDate;
            this.validityEndDate = validityEndDate;
            this.clientDeviceNumberOfActionsAllowed = accessDeviceNumberOfActionsAllowed;
            this.clientDeviceActionsAllowed = accessDeviceActionsAllowed;
            this.flagClientDevicePublicKeyOnline = flagAccessDevicePublicKeyOnline;
        }

        /**
         * Each call makes a new request from the builder's current fields. The builder is left
         * unchanged and can build again.
         */
        public CreateVirtualKeyRequest build() {
            return new CreateVirtualKeyRequest(this);
        }
    }
}
