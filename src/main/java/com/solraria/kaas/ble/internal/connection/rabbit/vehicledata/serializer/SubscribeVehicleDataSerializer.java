/*
 * Turns a SubscribeVehicleDataRequest into a CBOR array with one entry per item subscription. Each
 * entry is a one-entry map from the integer item key to a map of the options that are set.
 * calculateMapSize counts the set options first, because the map headers here are written with a
 * fixed size before their contents, so both methods must check the same four options. The casts
 * mean the generator must be a CBORGenerator; any other one fails with a ClassCastException.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.serializer;

import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscriptionOptions;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;

import java.io.IOException;

public class SubscribeVehicleDataSerializer extends StdSerializer<SubscribeVehicleDataRequest> {

    public SubscribeVehicleDataSerializer() {
        this(null);
    }

    public SubscribeVehicleDataSerializer(Class<SubscribeVehicleDataRequest> requestClass) {
        super(requestClass);
    }


    @Override
    public void serialize(SubscribeVehicleDataRequest subscribeVehicleDataRequest, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
        int subscribeVehicleDataRequestSize = subscribeVehicleDataRequest.getItemSubscriptions().size();
        jsonGenerator.writeStartArray(subscribeVehicleDataRequestSize);

        // Entries are visited by index, so the output follows the order keyAt returns; each key is
        // then used to look up its options.
        for (int i = 0; i < subscribeVehicleDataRequestSize; i++) {
            Integer key = subscribeVehicleDataRequest.getItemSubscriptions().keyAt(i);
            SubscriptionOptions subscriptionOptions = (SubscriptionOptions) subscribeVehicleDataRequest.getItemSubscriptions().get(key.intValue());

            ((CBORGenerator) jsonGenerator).writeStartObject(1);
            // writeFieldId writes the item key as an integer map key rather than a string.
            jsonGenerator.writeFieldId(key.intValue());
            int subscriptionOptionsSize = calculateMapSize(subscriptionOptions);
            ((CBORGenerator) jsonGenerator).writeStartObject(subscriptionOptionsSize);

            // Each option is written only when set, under a one-letter name: for key 3 with
            // onChange true and period 500, calculateMapSize gives 2 and the entry is {3: {"c":
            // true, "p": 500}}.
            if (subscriptionOptions.getOnChange() != null) {
                boolean onChange = subscriptionOptions.getOnChange();
                jsonGenerator.writeFieldName("c");
                jsonGenerator.writeBoolean(onChange);
            }

            if (subscriptionOptions.getHighThreshold() != null) {
                int highThreshold = subscriptionOptions.getHighThreshold();
                jsonGenerator.writeFieldName("h");
                jsonGenerator.writeNumber(highThreshold);
            }

            if (subscriptionOptions.getLowThreshold() != null) {
                int lowThreshold = subscriptionOptions.getLowThreshold();
                jsonGenerator.writeFieldName("l");
                jsonGenerator.writeNumber(lowThreshold);
            }

            if (subscriptionOptions.getPeriod() != null) {
                int period = subscriptionOptions.getPeriod();
                jsonGenerator.writeFieldName("p");
                jsonGenerator.writeNumber(period);
            }

            // Closes the options map first, then the one-entry map around it.
            jsonGenerator.writeEndObject();
            jsonGenerator.writeEndObject();
        }

        jsonGenerator.writeEndArray();
    }

    /**
     * Counts the non-null options; an options object with nothing set gives 0 and an empty inner
     * map.
     */
    private static int calculateMapSize(SubscriptionOptions subscriptionOptions) {
        int count = 0;

        if (subscriptionOptions.getOnChange() != null) {
            count++;
        }

        if (subscriptionOptions.getHighThreshold() != null) {
            count++;
        }

        if (subscriptionOptions.getLowThreshold() != null) {
            count++;
        }

        if (subscriptionOptions.getPeriod() != null) {
            count++;
        }

        return count;
    }
}
