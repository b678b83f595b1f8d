/*
 * Lists key providers and parses them by exact, case-sensitive name.
 */
package com.briraren.app.core.model

enum class KeyProvider {
    fake, ota, accm;

    companion object {
        fun fromValue(value: String): KeyProvider? {
            return values().find { it.name == value }
        }
    }
}
