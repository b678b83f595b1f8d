package com.callebex.sdk.service.api.enumerator;

import android.content.Context;

/**
 * The OTA backend environments. Each one's base URL is a setting: the string resource named here,
 * or the value the app sets with setBaseUrl.
 */
public enum Url {
    SANDBOX("callebex_url_sandbox"), PRODUCTION("callebex_url_production");

    private final String resourceName;
    private String baseUrl;

    Url(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl(Context context) {
        if (baseUrl == null) {
            int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
            baseUrl = id == 0 ? "" : context.getString(id);
        }
        return baseUrl;
    }

    /** The app's ota_env: "sandbox" selects SANDBOX, anything else PRODUCTION. */
    public static Url fromEnv(String env) {
        return "sandbox".equalsIgnoreCase(env) ? SANDBOX : PRODUCTION;
    }
}
