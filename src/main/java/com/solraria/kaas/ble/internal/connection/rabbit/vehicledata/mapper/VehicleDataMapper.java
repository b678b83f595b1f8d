/*
 * Converts vehicle-data requests to CBOR bytes and CBOR replies back into response objects, all
 * through one Jackson ObjectMapper built on a CBORFactory. Each read names its exact generic shape
 * with a TypeReference and then wraps the decoded value in the matching response type. Any parse
 * or write failure is rethrown as VehicleDataException with the original exception kept as the
 * cause, and the methods declare no checked exception.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.mapper;

import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.exception.VehicleDataException;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataItemResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataSubscriptionResponse;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class VehicleDataMapper {
    private final ObjectMapper mapper;

    public VehicleDataMapper() {
        CBORFactory factory = new CBORFactory();
        mapper = new ObjectMapper(factory);
        // NON_NULL makes the mapper leave null-valued bean properties out of what it writes
        // instead of encoding them as CBOR null.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    /**
     * Expects a CBOR array of integers, read into a List<Long>; a payload of any other shape fails
     * with IOException and surfaces as VehicleDataException.
     */
    public DiscoverVehicleDataResponse transformDiscoverVehicleDataResponse(byte[] bytes) {
        try {
            // The anonymous subclass keeps the full generic type at run time, which a plain
            // List.class could not express.
            var typeRef = new TypeReference<List<Long>>() {
            };
            List<Long> itemList = mapper.readValue(bytes, typeRef);
            return new DiscoverVehicleDataResponse(itemList);
        } catch (IOException e) {
            throw new VehicleDataException("Impossible to parse response from DiscoverVehicleDataResponse", e);
        }
    }

    public byte[] transformGetVehicleDataRequest(GetVehicleDataRequest request) {
        try {
            return mapper.writeValueAsBytes(request);
        } catch (JsonProcessingException e) {
            throw new VehicleDataException("Impossible to parse request from GetVehicleDataRequest", e);
        }
    }

    /**
     * Expects a CBOR array whose elements are maps from a numeric key to a list of items; the
     * whole array goes to VehicleDataResponse, which merges the maps.
     */
    public VehicleDataResponse transformGetVehicleDataResponse(byte[] bytes) {
        try {
            var typeRef = new TypeReference<Map<Long, List<VehicleDataItemResponse>>[]>() {
            };
            var itemList = mapper.readValue(bytes, typeRef);
            return new VehicleDataResponse(itemList);
        } catch (IOException e) {
            throw new VehicleDataException("Impossible to parse response from GetVehicleDataResponse", e);
        }
    }

    public byte[] transformVehicleDataSubscriptionRequest(SubscribeVehicleDataRequest request) {
        try {
            return mapper.writeValueAsBytes(request);
        } catch (JsonProcessingException e) {
            throw new VehicleDataException("Impossible to parse request from SubscribeVehicleDataRequest", e);
        }
    }

    /**
     * Expects a CBOR array of maps from integer to integer, handed unchanged to the response
     * constructor.
     */
    public VehicleDataSubscriptionResponse transformVehicleDataSubscriptionResponse(byte[] bytes) {
        try {
            var typeRef = new TypeReference<Map<Integer, Integer>[]>() {
            };
            Map<Integer, Integer>[] itemList = mapper.readValue(bytes, typeRef);
            return new VehicleDataSubscriptionResponse(itemList);
        } catch (IOException e) {
            throw new VehicleDataException("Impossible to parse response from VehicleDataSubscriptionResponse", e);
        }
    }
}
