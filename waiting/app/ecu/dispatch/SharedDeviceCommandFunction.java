/*
 * Combines three static mappers into one RxJava Function. Two are on CommandHandler and take a
 * CommandPayload; one is on VirtualKeyDataRepository and takes a KeyDataRecord. The constructor
 * that is used decides both the kind and the type held in target, and flag is passed unchanged to
 * whichever mapper runs.
 */
package app.ecu.dispatch;

import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;
import com.solraria.kaas.core.repository.data.record.KeyDataRecord;
import com.solraria.kaas.core.security.ecu.CommandHandler;
import com.solraria.kaas.core.security.ecu.command.CommandPayload;

import io.reactivex.functions.Function;

public final class SharedDeviceCommandFunction implements Function {
    public final boolean flag;
    public final int kind;
    /**
     * Holds a CommandHandler for kinds 0 and 1 and a String for kind 2; apply casts it back
     * according to kind.
     */
    public final Object target;

    /**
     * Kind must be 0 or 1 here. Any other value sends the handler into the String cast in apply,
     * which then throws ClassCastException.
     */
    public SharedDeviceCommandFunction(CommandHandler sharedDeviceId, boolean flag, int i) {
        this.kind = i;
        this.target = sharedDeviceId;
        this.flag = flag;
    }

    /**
     * Always kind 2, so apply reaches the repository mapper with this string.
     */
    public SharedDeviceCommandFunction(String str, boolean flag) {
        this.kind = 2;
        this.target = str;
        this.flag = flag;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return CommandHandler.handlePayload((CommandHandler) this.target, this.flag, (CommandPayload) obj);
            case 1:
                return CommandHandler.verifyPayload((CommandHandler) this.target, this.flag, (CommandPayload) obj);
            default:
                return VirtualKeyDataRepository.mapRecord((String) this.target, this.flag, (KeyDataRecord) obj);
        }
    }
}
