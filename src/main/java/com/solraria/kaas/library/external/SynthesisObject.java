package com.solraria.kaas.library.external;

import org.joda.time.DateTime;

/**
 * One reading of a vehicle data item as the box sent it: value, time, unit and error code
 * (0 when the reading is valid).
 */
public class SynthesisObject {

    private Object value;
    private DateTime timestamp;
    private Unit unit;
    private Integer error;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public Integer getError() {
        return error;
    }

    public void setError(Integer error) {
        this.error = error;
    }
}
