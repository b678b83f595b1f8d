/*
 * Zip function that pairs a write's OperationResult with the matching received packet to build a
 * transport's CommandResponse. Kind 0 builds a TlsCommandTransport response and any other kind a
 * SecureChannelCommandTransport one. Argument order matters: t1 must be the write result and t2
 * the packet, matching the order of the sources in each transport's Single.zip call.
 */
package com.solraria.kaas.library.internal.e;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.UnencryptedData;

import io.reactivex.functions.BiFunction;

public final class ResultCombiner implements BiFunction
{
    public final int kind;

    public ResultCombiner(int kind)
    {
        this.kind = kind;
    }

    public static final ResultCombiner FIRST = new ResultCombiner(0);
    public static final ResultCombiner SECOND = new ResultCombiner(1);

    @Override
    public Object apply(Object t1, Object t2)
    {
            switch (kind)
            {
                case 0:
                    return TlsCommandTransport.createResponseOrThrow((SecurityController.OperationResult)t1, (UnencryptedData)t2);
                default:
                    return SecureChannelCommandTransport.createResponseOrThrow((SecurityController.OperationResult)t1, (UnencryptedData)t2);
            }
    }
}
