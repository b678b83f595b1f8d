package com.callebex.sdk.core.util;

import com.callebex.sdk.api.dto.rest.RestKey;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.Security;
import com.callebex.sdk.database.Vehicle;
import com.callebex.sdk.database.VirtualKey;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills stored keys and their virtual keys from the backend's reply (nothing is saved here).
 */
public final class KeyBuilder {
    private KeyBuilder() {
    }

    /** Updates the given key, or a new one when none is stored; null when the reply has no id. */
    public static Key buildKey(Key key, RestKey restKey, boolean current) {
        if (restKey == null || restKey.getOtaId() == null) {
            return null;
        }
        Key out = key == null ? new Key() : key;
        out.setOtaId(restKey.getOtaId());
        out.setExtId(restKey.getExtId());
        out.setCounter(restKey.getCounter());
        out.setEnabled(restKey.isEnabled());
        out.setCurrent(current);
        if (restKey.getVehicleName() != null) {
            Vehicle vehicle = out.getVehicle() == null ? new Vehicle() : out.getVehicle();
            vehicle.setBleName(restKey.getVehicleName());
            vehicle.save();
            out.setVehicle(vehicle);
        }
        if (restKey.getSecurityKey() != null) {
            Security security = out.getSecurity() == null ? new Security() : out.getSecurity();
            // The secret is not one of the key's token pairs, so its row is not tied to the key.
            security.setSecurityKey(new VirtualKey(null, restKey.getSecurityKey(), restKey.getSecurityKey()));
            out.setSecurity(security);
        }
        List<RestKey.RestVirtualKey> virtualKeys = restKey.getVirtualKeys();
        if (!restKey.isSingleShotSecurity() && virtualKeys != null && !virtualKeys.isEmpty()) {
            out.setSingleShot(new VirtualKey(out, virtualKeys.get(0).getKeyPartOne(), virtualKeys.get(0).getKeyPartTwo()));
        }
        return out;
    }

    public static List<VirtualKey> buildVirtualKeys(Key key, List<RestKey.RestVirtualKey> virtualKeys) {
        List<VirtualKey> out = new ArrayList<>();
        if (virtualKeys != null) {
            for (RestKey.RestVirtualKey v : virtualKeys) {
                out.add(new VirtualKey(key, v.getKeyPartOne(), v.getKeyPartTwo()));
            }
        }
        return out;
    }
}
