package com.briraren.app.core.model

import com.briraren.app.core.util.VLog
import java.util.regex.Pattern
import kotlin.math.max

/**
 * A wrapper class for a versionName.
 *
 * @property versionName A String representing the version of a package. For example: 1.0.0, v1.2.2, 3.0.0, 0.1.0, etc.
 */
data class Version(private val versionName: String?) : Comparable<Version> {

    private val version: String

    init {
        if (versionName == null) {
            // A null name falls back to 1.0.0, so it compares equal to 1, 1.0 or 1.0.0.
            version = "1.0.0"
            VLog.error("versionName is null, version will be set to $version")
        }
        else {
            // this regex determine the first occurrence of a number with dots inserted in it (like "1.2.3")
            val pattern = Pattern.compile("[0-9]+(\\.[0-9]+)*").matcher(versionName)
            // matches() needs the whole string to fit; otherwise find() takes the first numeric
            // run, e.g. "v1.2.2" gives "1.2.2".
            if(pattern.matches()){
                version = versionName
                VLog.error("versionName($versionName) is matching regex, version will be set to $version")
            } else if(pattern.find()) {
                version = pattern.group()
                VLog.error("versionName($versionName) contains a part matching regex, version will be set to $version")
            } else {
                // A name without any digit, such as "beta", also becomes 1.0.0.
                version = "1.0.0"
                VLog.error("versionName($versionName) is unknown, version will be set to $version")
            }
        }
    }

    /**
     * Compare two versions numerically, component by component.
     * Missing or non-numeric components count as 0.
     * E.g.: comparing 1.2.0 with 2.0.0 gives a negative result.
     * If the versions are the same, return 0.
     *
     * @param other The version to compare with.
     * @return A negative number, zero or a positive number as this version is lower than, equal to or greater than [other].
     */
    override operator fun compareTo(other: Version): Int {
        val v1 = this.version.split("\\.".toRegex())
        val v2 = other.version.split("\\.".toRegex())

        val length = max(v1.size, v2.size)
        for (i in 0 until length) {
            // A missing component counts as 0, so 1.2 equals 1.2.0; a component beyond Int range
            // also reads as 0.
            val vals1 = v1.getOrNull(i)?.toIntOrNull() ?: 0
            val vals2 = v2.getOrNull(i)?.toIntOrNull() ?: 0
            // compare this level
            val diff = vals1.compareTo(vals2)
            if (diff != 0) {
                return diff
            }
        }
        // if we get there it means they are equal
        return 0
    }
}
