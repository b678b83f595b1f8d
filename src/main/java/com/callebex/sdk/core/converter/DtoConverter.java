package com.callebex.sdk.core.converter;

import com.callebex.sdk.database.Key;
import com.callebex.sdk.service.object.response.OtaKey;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns stored keys into the objects the app sees.
 */
public final class DtoConverter {
    private DtoConverter() {
    }

    public static OtaKey toOtaKey(Key key) {
        return convertKey(key);
    }

    public static OtaKey convertKey(Key key) {
        if (key == null) {
            return null;
        }
        return new OtaKey(key.getOtaId(), key.getExtId(), key.isEnabled(),
                key.getVehicle() == null ? null : key.getVehicle().getBleName());
    }

    public static List<OtaKey> convertKeys(List<Key> keys) {
        List<OtaKey> out = new ArrayList<>();
        for (Key key : keys) {
            out.add(convertKey(key));
        }
        return out;
    }
}
