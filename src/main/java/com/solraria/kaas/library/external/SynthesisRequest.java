package com.solraria.kaas.library.external;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the vehicle data items that one read (KAAS#readRawVehicleData) asks the box for.
 */
public class SynthesisRequest {

    private final List<Long> itemList = new ArrayList<>();

    public void addItem(Long item) {
        itemList.add(item);
    }

    public List<Long> getItemList() {
        return itemList;
    }
}
