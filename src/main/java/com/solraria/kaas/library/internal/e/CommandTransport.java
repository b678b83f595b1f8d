/*
 * Sends command bytes and emits a CommandResult; the TLS and secure-channel implementations read
 * timeout as seconds.
 */
package com.solraria.kaas.library.internal.e;

import com.solraria.kaas.library.external.CommandResult;

import io.reactivex.Single;

public interface CommandTransport
{
    public Single<CommandResult> execute(int timeout, byte[] data);
}
