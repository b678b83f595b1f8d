/*
 * Implements the ACCM library Logger by sending every call to CrashlyticsUtil.log as a single line
 * with no level marker, so d, e, i, v, w and wtf give identical output. Message overloads run
 * String.format only when args are present. Overloads taking a Throwable plus a message log only
 * the message. Throwable-only overloads log the throwable's message, or nothing at all.
 */
package com.briraren.app.core.manager.car.accm

import com.solraria.kaas.logging.Logger
import com.briraren.app.core.util.CrashlyticsUtil

/**
 * Forwards ACCM logs to Crashlytics, each prefixed with "ACCM: [tag]".
 */
class ACCMLogger : Logger {
    override fun d(tag: String, message: String, vararg args: Any) {
        // Formatting is skipped when no args are given, so a message like "at 100%" is logged
        // as is.
        val text = if (args.isEmpty()) message else String.format(message, *args)
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    /**
     * Example: e("Ble", "retry %d of %d", 2, 5) logs "ACCM: [Ble] retry 2 of 5"; String.format
     * uses the default locale and throws if the pattern needs more args than are given.
     */
    override fun e(tag: String, message: String, vararg args: Any) {
        val text = if (args.isEmpty()) message else String.format(message, *args)
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    override fun i(tag: String, message: String, vararg args: Any) {
        val text = if (args.isEmpty()) message else String.format(message, *args)
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    /**
     * Verbose output is not filtered out; it reaches Crashlytics exactly as errors do.
     */
    override fun v(tag: String, message: String, vararg args: Any) {
        val text = if (args.isEmpty()) message else String.format(message, *args)
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    override fun w(tag: String, message: String, vararg args: Any) {
        val text = if (args.isEmpty()) message else String.format(message, *args)
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    override fun wtf(tag: String, message: String, vararg args: Any) {
        val text = if (args.isEmpty()) message else String.format(message, *args)
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    /**
     * The throwable is not passed on, so its class, message and stack trace are absent from the
     * logged line.
     */
    override fun d(tag: String, e: Throwable?, message: String, vararg args: Any) {
        val text = if (args.isEmpty()) message else String.format(message, *args)
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    override fun e(tag: String, e: Throwable?, message: String, vararg args: Any) {
        val text = if (args.isEmpty()) message else String.format(message, *args)
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    override fun i(tag: String, e: Throwable?, message: String, vararg args: Any) {
        val text = if (args.isEmpty()) message else String.format(message, *args)
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    override fun v(tag: String, e: Throwable?, message: String, vararg args: Any) {
        val text = if (args.isEmpty()) message else String.format(message, *args)
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    override fun w(tag: String, e: Throwable?, message: String, vararg args: Any) {
        val text = if (args.isEmpty()) message else String.format(message, *args)
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    override fun wtf(tag: String, e: Throwable?, message: String, vararg args: Any) {
        val text = if (args.isEmpty()) message else String.format(message, *args)
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    /**
     * Logs nothing when e is null or its message is null; otherwise a throwable with message
     * "timeout" under tag "Conn" logs "ACCM: [Conn] timeout".
     */
    override fun d(tag: String, e: Throwable?) {
        val text = e?.message ?: return
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    override fun e(tag: String, e: Throwable?) {
        val text = e?.message ?: return
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    override fun i(tag: String, e: Throwable?) {
        val text = e?.message ?: return
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    override fun v(tag: String, e: Throwable?) {
        val text = e?.message ?: return
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    override fun w(tag: String, e: Throwable?) {
        val text = e?.message ?: return
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }

    /**
     * As with the other throwable-only overloads, a throwable without a message produces no log
     * entry.
     */
    override fun wtf(tag: String, e: Throwable?) {
        val text = e?.message ?: return
        CrashlyticsUtil.log("ACCM: [$tag] $text")
    }
}
