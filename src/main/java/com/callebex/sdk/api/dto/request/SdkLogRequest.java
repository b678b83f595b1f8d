package com.callebex.sdk.api.dto.request;

import java.util.List;
import java.util.Map;

/**
 * Body of the log upload: the stored log actions, one map per action.
 */
public class SdkLogRequest {
    private List<Map<String, Object>> actions;

    public void setActions(List<Map<String, Object>> actions) {
        this.actions = actions;
    }
}
