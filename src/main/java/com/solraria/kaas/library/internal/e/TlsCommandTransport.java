/*
 * Sends a command over the security controller's TLS channel and reports its outcome as a
 * CommandResult. execute writes the bytes and waits for the first received packet sharing the
 * command's byte 0, using FirstByteMatcher and ResultCombiner with kind 0;
 * CommandResultMapper.FIRST then asks the resulting CommandResponse for its result. A reply counts
 * as successful only if the write succeeded and bytes 1 and 2 equal the status code; otherwise
 * byte 3, when present, is mapped to a result.
 */
package com.solraria.kaas.library.internal.e;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.UnencryptedData;
import com.solraria.kaas.library.external.CommandResult;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class TlsCommandTransport implements CommandTransport
{
    // status bytes at offsets 1..2 of a successful reply
    private static final byte[] SUCCESS_CODE = new byte[] { 0x00, (byte) 0x90 };

    private final SecurityController securityController;

    public TlsCommandTransport(SecurityController securityController)
    {
        this.securityController = securityController;
    }

    /**
     * Reading data[0] while assembling the chain means an empty command array throws straight from
     * execute. The timeout applies after filtering, so only a matching packet stops it; without
     * one in timeout seconds the returned Single errors.
     */
    @Override
    public Single<CommandResult> execute(int timeout, byte[] data)
    {
        // the reply is the first received packet starting with the command's first byte
        return Single.zip(
            securityController.tlsWriteData(data),
            securityController.tlsDataReceived()
                .filter(new FirstByteMatcher(data[0], 0))
                .timeout(timeout, TimeUnit.SECONDS, Schedulers.computation())
                .firstOrError(),
            ResultCombiner.FIRST
        ).map(CommandResultMapper.FIRST);
    }

    /**
     * Reads byte 0 of the packet, so an empty packet throws and errors the receive stream.
     */
    private static boolean matchesFirstByte(byte firstByte, UnencryptedData data)
        throws Exception
    {
        return firstByte == data.getData()[0];
    }

    private static CommandResponse createResponse(
        SecurityController.OperationResult result,
        UnencryptedData data
    )
    {
        return new CommandResponse(result, data);
    }

    /**
     * Exposes the private builder to ResultCombiner, which lives outside this class.
     */
    public static CommandResponse createResponseOrThrow(
        SecurityController.OperationResult result,
        UnencryptedData data
    )
    {
        return createResponse(result, data);
    }

    /**
     * Exposes the private comparison to FirstByteMatcher.
     */
    public static boolean matchesFirstByteOrThrow(byte firstByte, UnencryptedData data)
        throws Exception
    {
        return matchesFirstByte(firstByte, data);
    }

    public static final class CommandResponse
    {
        private final SecurityController.OperationResult result;
        private final UnencryptedData data;

        private CommandResponse(SecurityController.OperationResult result, UnencryptedData data)
        {
            this.result = result;
            this.data = data;
        }

        /**
         * copyOfRange zero-fills beyond a short packet, so a two-byte reply compares as {0x00,
         * 0x00} and never counts as success.
         */
        private boolean hasSuccessCode()
        {
            byte dataCode[] = Arrays.copyOfRange(data.getData(), 1, 3);

            return result.isSuccessful() && Arrays.equals(dataCode, SUCCESS_CODE);
        }

        /**
         * Example: a failed write with reply {c, 0x00, 0x90, 0x04} skips SUCCESSFUL and gives
         * CommandResult.valueOf(4); the same reply after a successful write gives SUCCESSFUL.
         */
        public CommandResult toCommandResult()
        {
            CommandResult commandResult;
            if (hasSuccessCode())
            {
                commandResult = CommandResult.SUCCESSFUL;
            }
            else if (data.getData().length > 3)
            {
                commandResult = CommandResult.valueOf(data.getData()[3]);
            }
            else
            {
                commandResult = CommandResult.ERROR_UNKNOWN;
            }

            return commandResult;
        }
    }
}
