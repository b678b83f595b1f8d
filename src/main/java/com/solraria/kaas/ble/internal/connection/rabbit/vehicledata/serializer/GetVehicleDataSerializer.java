/*
 * Turns a GetVehicleDataRequest into a flat array of its item numbers, written in list order
 * through a Jackson generator.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.serializer;

import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class GetVehicleDataSerializer extends StdSerializer<GetVehicleDataRequest> {

    public GetVehicleDataSerializer() {
        this(null);
    }

    public GetVehicleDataSerializer(Class<GetVehicleDataRequest> requestClass) {
        super(requestClass);
    }


    @Override
    public void serialize(GetVehicleDataRequest getVehicleDataRequest, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        // The array header carries the list size, so a binary generator such as CBOR can write a
        // fixed-length array. An empty list gives an empty array, and the list must not change
        // before the loop ends.
        jsonGenerator.writeStartArray(getVehicleDataRequest.getItemList().size());

        for (Long aLong : getVehicleDataRequest.getItemList()) {
            jsonGenerator.writeNumber(aLong);
        }

        jsonGenerator.writeEndArray();
    }
}
