package consumers;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegFile;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegResponse;
import com.solraria.kaas.ble.utils.LoggerUtils;

import io.reactivex.functions.Consumer;

/**
 * The debug-log consumers LoggerUtils hands out, bound to the caller's tag; the kind picks the
 * LoggerUtils writer (0 seg response, 1 error, 2 seg file, 3 communication, 4 seg error, 5 seg
 * protocol bytes).
 */
@SuppressWarnings("rawtypes")
public final class LogConsumer implements Consumer {
    private final String tag;
    private final int kind;

    public LogConsumer(String tag, int kind) {
        this.tag = tag;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 0:
                LoggerUtils.writeSegResponse(tag, (SegResponse) value);
                break;
            case 1:
                LoggerUtils.writeError(tag, (Throwable) value);
                break;
            case 2:
                LoggerUtils.writeSegFile(tag, (SegFile) value);
                break;
            case 3:
                LoggerUtils.writeCommunication(tag, (byte[]) value);
                break;
            case 4:
                LoggerUtils.writeSegError(tag, (Throwable) value);
                break;
            default:
                LoggerUtils.writeSegProtocol(tag, (byte[]) value);
                break;
        }
    }
}
