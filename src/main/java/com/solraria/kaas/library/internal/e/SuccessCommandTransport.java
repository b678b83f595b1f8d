/*
 * Transport that ignores its timeout and data and gives each subscriber CommandResult.SUCCESSFUL
 * without sending anything.
 */
package com.solraria.kaas.library.internal.e;

import com.solraria.kaas.library.external.CommandResult;

import io.reactivex.Single;

public final class SuccessCommandTransport implements CommandTransport
{
    @Override
    public Single<CommandResult> execute(int timeout, byte[] data)
    {
        return Single.just(CommandResult.SUCCESSFUL);
    }
}
