package com.briraren.app.core.manager.car

/**
 * Defines an exception with no message or cause, told apart only by its type.
 */
class NetworkError(): Exception()
