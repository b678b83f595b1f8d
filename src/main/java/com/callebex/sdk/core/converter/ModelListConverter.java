package com.callebex.sdk.core.converter;

import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.VehicleSynthesis;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns stored rows into the maps sent as JSON in request bodies.
 */
public final class ModelListConverter {
    private ModelListConverter() {
    }

    /** A null list (no vehicle on the key) is sent as an empty one. */
    public static List<Map<String, Object>> convertSynthesisList(List<VehicleSynthesis> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (list != null) {
            for (VehicleSynthesis s : list) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("actionId", s.getActionId());
                m.put("operation", s.getOperationCode());
                m.put("state", s.getOperationState());
                m.put("rawSynthesis", s.getRawSynthesis());
                out.add(m);
            }
        }
        return out;
    }

    public static List<Map<String, Object>> convertLogActions(List<LogAction> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (LogAction a : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("timestamp", a.getTimestamp());
            m.put("origin", a.getOrigin());
            m.put("keyId", a.getKeyId());
            m.put("actionType", a.getActionType());
            m.put("targetId", a.getTargetId());
            m.put("targetType", a.getTargetType());
            m.put("detail", a.getDetail());
            m.put("success", a.getSuccess());
            out.add(m);
        }
        return out;
    }
}
