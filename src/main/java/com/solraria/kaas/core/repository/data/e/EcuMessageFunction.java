/*
 * Routes one RxJava Function to an EcuMessageRepository step chosen by index. Index 0 sends a
 * single command, 1 handles a batch-send error, and any other value stores a list and reloads
 * everything. The argument is cast to that step's type, so a mismatched index throws
 * ClassCastException.
 */
package com.solraria.kaas.core.repository.data.e;

import com.solraria.kaas.core.EcuCommandPrivate;

import io.reactivex.functions.Function;

import java.util.List;

public final class EcuMessageFunction implements Function {
    public final int index;
    public final EcuMessageRepository target;

    public EcuMessageFunction(EcuMessageRepository command, int i) {
        this.index = i;
        this.target = command;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.index) {
            case 0:
                return EcuMessageRepository.invokeSendCommand(this.target, (EcuCommandPrivate) obj);
            case 1:
                return EcuMessageRepository.invokeHandleError(this.target, (Throwable) obj);
            default:
                return EcuMessageRepository.invokeSetEcuCommands(this.target, (List) obj);
        }
    }
}
