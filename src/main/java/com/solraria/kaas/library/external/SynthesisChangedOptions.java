package com.solraria.kaas.library.external;

/**
 * When the box should report changes of one subscribed item: on every change, every period, or
 * past a low or high threshold.
 */
public class SynthesisChangedOptions {

    private final Boolean onChange;
    private final Integer period;
    private final Integer lowThreshold;
    private final Integer highThreshold;

    public SynthesisChangedOptions(Boolean onChange, Integer period, Integer lowThreshold,
                                   Integer highThreshold) {
        this.onChange = onChange;
        this.period = period;
        this.lowThreshold = lowThreshold;
        this.highThreshold = highThreshold;
    }

    public Boolean getOnChange() {
        return onChange;
    }

    public Integer getPeriod() {
        return period;
    }

    public Integer getLowThreshold() {
        return lowThreshold;
    }

    public Integer getHighThreshold() {
        return highThreshold;
    }
}
