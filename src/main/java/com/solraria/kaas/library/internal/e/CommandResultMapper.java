/*
 * Converts a transport's zipped response into a CommandResult inside an Rx map step. Kind 0
 * expects a TlsCommandTransport.CommandResponse and any other kind a SecureChannelCommandTransport
 * one, so FIRST and SECOND each pair with the matching transport's execute chain.
 */
package com.solraria.kaas.library.internal.e;

import io.reactivex.functions.Function;

public final class CommandResultMapper implements Function
{
    public final int kind;

    public CommandResultMapper(int kind)
    {
        this.kind = kind;
    }

    public static final CommandResultMapper FIRST = new CommandResultMapper(0);
    public static final CommandResultMapper SECOND = new CommandResultMapper(1);

    @Override
    public Object apply(Object t1)
    {
            switch (kind)
            {
                case 0:
                    return ((TlsCommandTransport.CommandResponse)t1).toCommandResult();
                default:
                    return ((SecureChannelCommandTransport.CommandResponse)t1).toCommandResult();
            }
    }
}
