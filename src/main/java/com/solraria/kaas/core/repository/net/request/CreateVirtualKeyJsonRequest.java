/*
 * An immutable request body that Gson serializes under the snake_case names set by
 * @SerializedName. Builder takes every value in one constructor, and build copies them into a
 * request whose fields cannot change afterwards. Only id has a getter, so the other values are
 * read back only through serialization.
 */
package com.solraria.kaas.core.repository.net.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * Body of the create-virtual-key call; the keys are those VirtualKeyJson reads back.
 */
public class CreateVirtualKeyJsonRequest {

    @SerializedName("id")
    @Keep
    private final String id;

    @SerializedName("shared_device_id")
    @Keep
    private final String sharedDeviceId;

    @SerializedName("validity_start_date")
    @Keep
    private final DateTime validityStartDate;

    @SerializedName("validity_end_date")
    @Keep
    private final DateTime validityEndDate;

    /**
     * The Java names say accessDevice while the JSON keys say client_device. Boxed types allow
     * null, and Gson leaves null fields out of the JSON unless the Gson instance enables
     * serializeNulls.
     */
    @SerializedName("client_device_number_of_actions_allowed")
    @Keep
    private final Long accessDeviceNumberOfActionsAllowed;

    @SerializedName("client_device_actions_allowed")
    @Keep
    private final String accessDeviceActionsAllowed;

    @SerializedName("client_device_public_key_online_flag")
    @Keep
    private final Boolean flagAccessDevicePublicKeyOnline;

    /**
     * Private, so Builder.build is the only way to make a request.
     */
    private CreateVirtualKeyJsonRequest(Builder builder) {
        this.id = builder.id;
        this.sharedDeviceId = builder.sharedDeviceId;
        this.validityStartDate = builder.validityStartDate;
        this.validityEndDate = builder.validityEndDate;
        this.accessDeviceNumberOfActionsAllowed = builder.accessDeviceNumberOfActionsAllowed;
        this.accessDeviceActionsAllowed = builder.accessDeviceActionsAllowed;
        this.flagAccessDevicePublicKeyOnline = builder.flagAccessDevicePublicKeyOnline;
    }

    public String getId() {
        return id;
    }

    /**
     * Builds the request from the values of a CreateVirtualKeyRequest, in its order.
     */
    public static class Builder {
        private final String id;
        private final String sharedDeviceId;
        private final DateTime validityStartDate;
        private final DateTime validityEndDate;
        private final Long accessDeviceNumberOfActionsAllowed;
        private final String accessDeviceActionsAllowed;
        private final Boolean flagAccessDevicePublicKeyOnline;

        /**
         * All values are positional, and the two DateTime parameters sit side by side, so swapping
         * start and end still compiles; check the order against CreateVirtualKeyJsonRequest's
         * fields when changing a call.
         */
        public Builder(String id, String sharedDeviceId, DateTime validityStartDate, DateTime validityEndDate,
                       Long accessDeviceNumberOfActionsAllowed, String accessDeviceActionsAllowed,
                       Boolean flagAccessDevicePublicKeyOnline) {
            this.id = id;
            this.sharedDeviceId = sharedDeviceId;
            this.validityStartDate = validityStartDate;
            this.validityEndDate = validityEndDate;
            this.accessDeviceNumberOfActionsAllowed = accessDeviceNumberOfActionsAllowed;
            this.accessDeviceActionsAllowed = accessDeviceActionsAllowed;
            this.flagAccessDevicePublicKeyOnline = flagAccessDevicePublicKeyOnline;
        }

        /**
         * Each call makes a new request from the same builder values.
         */
        public CreateVirtualKeyJsonRequest build() {
            return new CreateVirtualKeyJsonRequest(this);
        }
    }
}
