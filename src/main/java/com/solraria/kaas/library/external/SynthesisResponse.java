package com.solraria.kaas.library.external;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The readings of one vehicle data read or change, per item, in the order the box sent them.
 */
public class SynthesisResponse {

    private final Map<Item, List<SynthesisObject>> synthesisResponseItems = new LinkedHashMap<>();

    public void addItem(Item item, List<SynthesisObject> synthesisObjects) {
        synthesisResponseItems.put(item, synthesisObjects);
    }

    public Map<Item, List<SynthesisObject>> getSynthesisResponseItems() {
        return synthesisResponseItems;
    }
}
