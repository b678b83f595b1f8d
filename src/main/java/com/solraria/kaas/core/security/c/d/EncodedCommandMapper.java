package com.solraria.kaas.core.security.c.d;

import com.solraria.kaas.core.security.core.TlsStatus;

import io.reactivex.functions.Function;

/**
 * Function used by the session: case 0 passes received data on to TLS,
 * any other case checks a handshake result.
 */
public final class EncodedCommandMapper implements Function {

	/**
	 * 0 routes received bytes to TLS; any other value checks a handshake result.
	 */
	public final int caseIndex;
	public final SecureSessionController owner;

	public EncodedCommandMapper(SecureSessionController owner, int caseIndex) {
		this.caseIndex = caseIndex;
		this.owner = owner;
	}

	@Override
	public final Object apply(Object data) throws Exception {
		switch (caseIndex) {
			// data must be byte[] here and a TlsStatus handshake result below, else the cast throws.
			case 0 : return owner.sendData((byte[]) data);
			default: return owner.checkHandshakeResult((TlsStatus) data);
		}
	}
}
