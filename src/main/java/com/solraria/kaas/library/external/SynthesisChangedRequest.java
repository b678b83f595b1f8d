package com.solraria.kaas.library.external;

import android.util.SparseArray;

/**
 * The items that KAAS#vehicleDataChanged subscribes to, keyed by item id, each with its options.
 * The caller fills the returned array.
 */
public class SynthesisChangedRequest {

    private final SparseArray<SynthesisChangedOptions> itemSynthesisChanged = new SparseArray<>();

    public SparseArray<SynthesisChangedOptions> getItemSynthesisChanged() {
        return itemSynthesisChanged;
    }
}
