/*
 * Carries four optional subscription settings, each serialized under the one-letter key held in
 * the constants below.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SubscriptionOptions {
    public static final String ON_CHANGE = "c";
    public static final String PERIOD = "p";
    public static final String LOW_THRESHOLD = "l";
    public static final String HIGH_THRESHOLD = "h";

    /**
     * Boxed types leave every unset setting null, which a NON_NULL mapper such as
     * VehicleDataMapper's drops from its output instead of writing a default.
     */
    private Boolean onChange;
    private Integer period;
    private Integer lowThreshold;
    private Integer highThreshold;

    /**
     * Each factory sets exactly one field and leaves the other three null.
     */
    public static SubscriptionOptions buildOnChangeOption() {
        SubscriptionOptions option = new SubscriptionOptions();
        option.setOnChange(true);
        return option;
    }

    /**
     * The argument goes straight into period, so buildPeriodChangeOption(500) yields an option
     * whose only non-null value is period 500.
     */
    public static SubscriptionOptions buildPeriodChangeOption(int frequencyInMilliseconds) {
        SubscriptionOptions option = new SubscriptionOptions();
        option.setPeriod(frequencyInMilliseconds);
        return option;
    }

    /**
     * Keys are set on the getters, so serializing an instance writes "c" rather than "onChange".
     */
    @JsonProperty(ON_CHANGE)
    public Boolean getOnChange() {
        return onChange;
    }

    public void setOnChange(Boolean onChange) {
        this.onChange = onChange;
    }

    @JsonProperty(PERIOD)
    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    @JsonProperty(LOW_THRESHOLD)
    public Integer getLowThreshold() {
        return lowThreshold;
    }

    public void setLowThreshold(Integer lowThreshold) {
        this.lowThreshold = lowThreshold;
    }

    @JsonProperty(HIGH_THRESHOLD)
    public Integer getHighThreshold() {
        return highThreshold;
    }

    public void setHighThreshold(Integer highThreshold) {
        this.highThreshold = highThreshold;
    }
}
