/*
 * Rx filter that keeps a received packet only when its byte 0 equals the sent command's byte 0.
 * Kind 0 delegates the comparison to TlsCommandTransport and any other kind to
 * SecureChannelCommandTransport, and an empty packet makes the comparison throw, which errors the
 * stream.
 */
package com.solraria.kaas.library.internal.e;

import com.solraria.kaas.core.security.UnencryptedData;

import io.reactivex.functions.Predicate;

public final class FirstByteMatcher implements Predicate
{
    public final int kind;
    public final byte firstByte;

    public FirstByteMatcher(byte firstByte, int kind)
    {
        this.kind = kind;
        this.firstByte = firstByte;
    }

    @Override
    public boolean test(Object arg) throws Exception
    {
            switch (kind)
            {
                case 0:
                    return TlsCommandTransport.matchesFirstByteOrThrow(firstByte, (UnencryptedData)arg);
                default:
                    return SecureChannelCommandTransport.matchesFirstByteOrThrow(firstByte, (UnencryptedData)arg);
            }
    }
}
