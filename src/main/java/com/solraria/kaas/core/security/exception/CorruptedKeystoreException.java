package com.solraria.kaas.core.security.exception;

/**
 * Thrown when the vault keys can no longer be read or used (keystore wiped or keys invalidated).
 */
public class CorruptedKeystoreException extends SecurityException {

	public CorruptedKeystoreException(String message) {
		super(message);
	}

	public CorruptedKeystoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
