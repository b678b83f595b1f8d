package com.briraren.app.core.manager

import android.os.Bundle
import com.briraren.app.core.util.CrashlyticsUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * Returns null, not an empty object, when the bundle is null or has no keys.
 */
fun Bundle?.toJsonObject(): JSONObject? {
    if (this == null || isEmpty) return null

    return JSONObject().also { json ->
        keySet().forEach { key ->
            try {
                // A value that cannot be put is reported and skipped, and the remaining keys are
                // still copied.
                json.put(key, JSONObject.wrap(get(key)))
            } catch (e: JSONException) {
                CrashlyticsUtil.recordException(Exception("Unable to transform param=$key", e))
            }
        }
    }
}
