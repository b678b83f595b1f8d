/*
 * Holds one decoded reading: a value of any type with optional unit, timestamp and error code,
 * read from the keys "v", "u", "t" and "e".
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class VehicleDataItemResponse<T> {
    private T value;
    private Integer unit;
    private Long timestamp;
    /**
     * Starts at 0 so a reply without an "e" key still reports 0.
     */
    private Integer error = 0;

    public T getValue() {
        return value;
    }

    public Integer getUnit() {
        return unit;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Integer getError() {
        return error;
    }

    @JsonProperty("v")
    public void setValue(T value) {
        this.value = value;
    }

    @JsonProperty("u")
    public void setUnit(Integer unit) {
        this.unit = unit;
    }

    @JsonProperty("t")
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @JsonProperty("e")
    public void setError(Integer error) {
        this.error = error;
    }

    /**
     * The value is printed through its own toString without quotes, so a String value gives text
     * that is not valid JSON.
     */
    @Override
    public String toString() {
        return "{\"value\":" + value + ",\"unit\":" + unit + ",\"timestamp\":" + timestamp + ",\"error\":" + error + '}';
    }
}
