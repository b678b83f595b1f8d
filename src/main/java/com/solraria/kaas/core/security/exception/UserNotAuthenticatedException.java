package com.solraria.kaas.core.security.exception;

/**
 * Thrown when the user has not authenticated recently enough to use the OS-authenticated vault key.
 */
public class UserNotAuthenticatedException extends SecurityException {

	public UserNotAuthenticatedException(String message) {
		super(message);
	}

	public UserNotAuthenticatedException(String message, Throwable cause) {
		super(message, cause);
	}
}
