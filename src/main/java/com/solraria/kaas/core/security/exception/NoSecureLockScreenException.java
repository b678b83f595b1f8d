package com.solraria.kaas.core.security.exception;

/**
 * Thrown when the device has no secure lock screen, so an OS-authenticated vault key cannot be created.
 */
public class NoSecureLockScreenException extends SecurityException {

	public NoSecureLockScreenException(String message) {
		super(message);
	}

	public NoSecureLockScreenException(String message, Throwable cause) {
		super(message, cause);
	}
}
