/*
 * Holds the login payload, built from user input plus the push token stored in preferences.
 */
package com.briraren.app.core.model

import com.briraren.app.core.util.VPreference

data class AuthRequest(val login: String,
                       val password: String,
                       val device_gcm_token: String?,
                       val recaptcha_token: String?,
                       val recaptcha_key: String?) {

    /**
     * Login and password stay empty strings when their setters are never called. The push token is
     * read from preferences when build runs, not when the builder is created, so it reflects the
     * value stored at that moment, or null if there is none.
     */
    class Builder(private val mPreference: VPreference) {
        private var mLogin: String = ""
        private var mPassword: String = ""
        private var recaptchaToken: String? = null
        private var recaptchaKey: String? = null

        fun setLogin(login: String): Builder = apply { this.mLogin = login }
        fun setPassword(password: String): Builder = apply { this.mPassword = password }

        fun build(): AuthRequest = AuthRequest(
                mLogin,
                mPassword,
                // last push token stored in the preferences
                mPreference.getSharedPreferences().getString("last_token", null),
                recaptchaToken,
                recaptchaKey
        )
    }
}
