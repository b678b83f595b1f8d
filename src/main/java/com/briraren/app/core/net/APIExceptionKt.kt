package com.briraren.app.core.net

/**
 * Walks the cause chain from this throwable outward and returns the first APIException found, or null if the
 * chain has none.
 */
fun Throwable.findApiException(): APIException? {
    var throwable: Throwable? = this
    while (throwable != null) {
        if (throwable is APIException) {
            return throwable
        }
        throwable = throwable.cause
    }
    return null
}
