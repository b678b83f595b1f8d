/*
 * Tracks the session cookie and current user, restoring both from default preferences at
 * construction and writing changes back. A non-null cookie is what counts as connected;
 * refreshUser fetches the user, and updateUser stores it and announces it on the bus. logout
 * clears the session, the user, the HTTP cache and scheduled jobs.
 */
package com.briraren.app.core.manager

import android.app.job.JobScheduler
import android.content.Context
import com.google.gson.Gson
import com.briraren.app.core.bus.RxBus
import com.briraren.app.core.bus.event.UserUpdateEvent
import com.briraren.app.core.model.server.User
import com.briraren.app.core.model.server.UserResult
import com.briraren.app.core.net.RestServiceProvider
import com.briraren.app.core.net.request.UserService
import com.briraren.app.core.util.VLog
import com.briraren.app.core.util.VPreference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

class UserManager(
        private val mRxBus: RxBus,
        private val preference: VPreference,
        private val restServiceProvider: RestServiceProvider,
        val password499: Password499,
        private val gson: Gson?) {

    /**
     * When true, refreshUser answers from the in-memory user without a network call.
     */
    var userCached = false
    // Read by the API interceptor; written through setSessionCookie, which also stores it.
    @set:JvmName("assignSessionCookie")
    var sessionCookie: String? = null
        private set
    var user: User? = null
        private set

    init {
        HashMap<String, String>()
        val pref = preference.getDefaultPreferences()
        sessionCookie = pref.getString("__pref_cookie_session", null)
        if (pref.contains("pref_user")) {
            // gson must be non-null whenever a stored user exists, since it is asserted here.
            user = gson!!.fromJson(pref.getString("pref_user", null), User::class.java)
            VLog.i("user restored from json cache")
        }
    }

    fun logout(context: Context?) {
        // Going through setSessionCookie removes the stored cookie too, which makes isConnected
        // false.
        setSessionCookie(null)
        // Both the in-memory user and the stored pref_user entry are cleared.
        user = null
        preference.getDefaultPreferences().edit().remove("pref_user").apply()
        try {
            restServiceProvider.httpCache.evictAll()
        } catch (e: IOException) {
            VLog.d(e)
        }
        // Without a context the HTTP cache is still evicted, but scheduled jobs stay in place.
        if (context != null) {
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.cancelAll()
        }
    }

    fun isConnected(): Boolean {
        return sessionCookie != null
    }

    @Throws(Exception::class)
    suspend fun refreshUser(): UserResult? {
        if (!isConnected()) throw Exception("Not connected")
        // The cached result carries the current user, even when that user is null.
        if (userCached) return UserResult(user, null)
        // The fetched result is returned unapplied; callers pass it to updateUser to store and
        // publish it.
        return withContext(Dispatchers.IO) {
            val service = restServiceProvider.getService(UserService::class.java)
            service.getCurrent()
        }
    }

    fun updateUser(result: UserResult?) {
        if (result == null) return
        val u = result.user
        if (u != null) {
            user = u
            // With a null gson the user is kept in memory and still published, but not persisted.
            gson?.let { preference.getDefaultPreferences().edit().putString("pref_user", it.toJson(user)).apply() }
            mRxBus.subject.onNext(UserUpdateEvent(user))
        }
    }

    fun setSessionCookie(sessionCookie: String?) {
        this.sessionCookie = sessionCookie
        val edit = preference.getDefaultPreferences().edit()
        if (sessionCookie == null) {
            edit.remove("__pref_cookie_session")
        } else {
            edit.putString("__pref_cookie_session", sessionCookie)
        }
        edit.apply()
    }
}
