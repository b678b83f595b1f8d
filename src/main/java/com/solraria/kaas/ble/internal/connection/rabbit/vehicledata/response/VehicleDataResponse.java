/*
 * Merges a decoded array of maps into one SparseArray from int key to item list and renders it as
 * a bracketed string.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response;

import android.util.SparseArray;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VehicleDataResponse {
    private static final String SEPARATOR = ",";

    private SparseArray<List<VehicleDataItemResponse>> vehicleDataItems = new SparseArray<>();

    /**
     * Maps are applied in array order, so a key repeated in a later map replaces the earlier list;
     * Long keys are narrowed with intValue, so 4294967297 becomes 1.
     */
    public VehicleDataResponse(Map<Long, List<VehicleDataItemResponse>>[] itemList) {
        for (Map<Long, List<VehicleDataItemResponse>> longVehicleDataItemResponseList : itemList) {
            for (Long key : longVehicleDataItemResponseList.keySet()) {
                vehicleDataItems.put(key.intValue(), longVehicleDataItemResponseList.get(key));
            }
        }
    }

    public SparseArray<List<VehicleDataItemResponse>> getVehicleDataItems() {
        return vehicleDataItems;
    }

    @Override
    public String toString() {
        String result = "";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("VehicleDataResponse=");
        // The separator starts empty so nothing is written before the first key.
        String separator = result;
        // keyAt walks the SparseArray in ascending key order, so the output is sorted by key
        // whatever order the maps came in.
        for (int idx = 0; idx < vehicleDataItems.size(); idx++) {
            stringBuilder.append(separator);
            stringBuilder.append("[");
            int key = vehicleDataItems.keyAt(idx);
            stringBuilder.append(String.format(Locale.getDefault(), "%d:", key));
            // Reset for each key so its first item gets no comma; with {5:[a,b],7:[c]} the result
            // is VehicleDataResponse=[5:[a],[b]],[7:[c]].
            separator = "";
            for (VehicleDataItemResponse item : vehicleDataItems.get(key)) {
                stringBuilder.append(separator);
                stringBuilder.append("[");
                stringBuilder.append(String.format(Locale.getDefault(), "%s", item.toString()));
                stringBuilder.append("]");
                separator = SEPARATOR;
            }
            stringBuilder.append("]");
            separator = SEPARATOR;
        }
        return stringBuilder.toString();
    }
}
