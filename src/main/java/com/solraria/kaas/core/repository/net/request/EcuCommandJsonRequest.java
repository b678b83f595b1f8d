/*
 * Turns a list of commands into the JSON body of an upload. The Builder copies each command's
 * encoded command and shared device id into a new EcuCommandJson, and build passes the collected
 * list to the private constructor. Gson writes that list under "ecu_commands".
 */
package com.solraria.kaas.core.repository.net.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.repository.net.pojo.EcuCommandJson;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the ECU command upload: the commands as EcuCommandJson items.
 */
public class EcuCommandJsonRequest {

    @SerializedName("ecu_commands")
    @Keep
    private final List<EcuCommandJson> ecuCommands;

    private EcuCommandJsonRequest(Builder builder) {
        // The builder's list is taken without copying, so two requests built from one builder
        // share the same list.
        this.ecuCommands = builder.ecuCommands;
    }

    /**
     * Builds the request from the commands read back from the cache.
     */
    public static class Builder {
        private final List<EcuCommandJson> ecuCommands = new ArrayList<>();

        public Builder(List<EcuCommandPrivate> commands) {
            // Items keep the input order. An empty list gives an empty array, and a null list
            // throws NullPointerException here.
            for (EcuCommandPrivate command : commands) {
                // Only these two values are copied into each item.
                EcuCommandJson json = new EcuCommandJson();
                json.setEncodedCommand(command.getEncodedCommand());
                json.setSharedDeviceId(command.getSharedDeviceId());
                ecuCommands.add(json);
            }
        }

        public EcuCommandJsonRequest build() {
            return new EcuCommandJsonRequest(this);
        }
    }
}
