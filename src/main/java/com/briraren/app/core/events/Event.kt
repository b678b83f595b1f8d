package com.briraren.app.core.events

/**
 * Used as a wrapper for data that represents an event.
 */
class Event<out T>(val content: T) {

    @Suppress("MemberVisibilityCanBePrivate")
    var handled = false

    /**
     * Returns the content and prevents its use again.
     */
    fun getContentIfNotHandled(): T? = if (handled) {
        null
    } else {
        // Marked before returning, so every later call yields null and the content is delivered
        // once.
        handled = true
        content
    }
}
