package com.solraria.kaas.library.internal.session2;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.library.external.UserAuthenticationController;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * Shared adapter for two operations. The selector is set by the constructor overload: 0 retries
 * after user authentication and takes a Throwable, 2 handles ECU messages and takes a List. The
 * alternative classes' arms 1 and 3 are these same two.
 */
public final class EcuMessageFunction implements Function {
    public final int selector;
    public final Object target;
    public final Object argument;

    public EcuMessageFunction(AuthRetryFunction target, UserAuthenticationController argument) {
        this.selector = 0;
        this.target = target;
        this.argument = argument;
    }

    public EcuMessageFunction(RabbitAuthenticationController target, TransferService argument) {
        this.selector = 2;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object apply(Object obj) {
        switch (selector) {
            case 0:
                return AuthRetryFunction.invokeRetryAfterAuthentication((AuthRetryFunction) target,
                        (UserAuthenticationController) argument, (Throwable) obj);
            default:
                return RabbitAuthenticationController.invokeHandleEcuMessages((RabbitAuthenticationController) target,
                        (TransferService) argument, (List) obj);
        }
    }
}
