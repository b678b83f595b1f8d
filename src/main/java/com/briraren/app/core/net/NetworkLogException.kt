/*
 * An exception whose message folds together an HTTP status code and a text.
 */
package com.briraren.app.core.net

class NetworkLogException(statusCode: Int, message: String) :
    Exception("Error with HTTP response code : $statusCode, and message : $message")
