package com.briraren.app.core.net

/**
 * Walks the cause chain from t outward and returns the first APIException found, or null if the
 * chain has none.
 */
fun findApiException(t: Throwable): APIException? {
    var throwable: Throwable? = t
    while (throwable != null) {
        if (throwable is APIException) {
            return throwable
        }
        throwable = throwable.cause
    }
    return null
}
