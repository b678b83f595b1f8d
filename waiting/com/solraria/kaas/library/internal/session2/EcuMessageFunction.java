package com.solraria.kaas.library.internal.session2;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.library.external.UserAuthenticationController;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * Shared adapter for four operations. The selector is set by the constructor overload: 0 and 1
 * retry after user authentication and take a Throwable, 2 and 3 handle ECU messages and take a
 * List.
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

    public EcuMessageFunction(AlternativeAuthRetryFunction target, UserAuthenticationController argument) {
        this.selector = 1;
        this.target = target;
        this.argument = argument;
    }

    public EcuMessageFunction(AlternativeRabbitAuthenticationController target, TransferService argument) {
        this.selector = 3;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object apply(Object obj) {
        switch (selector) {
            case 0:
                return AuthRetryFunction.invokeRetryAfterAuthentication((AuthRetryFunction) target,
                        (UserAuthenticationController) argument, (Throwable) obj);
            case 1:
                return AlternativeAuthRetryFunction.invokeRetryAfterAuthentication((AlternativeAuthRetryFunction) target,
                        (UserAuthenticationController) argument, (Throwable) obj);
            case 2:
                return RabbitAuthenticationController.invokeHandleEcuMessages((RabbitAuthenticationController) target,
                        (TransferService) argument, (List) obj);
            default:
                return AlternativeRabbitAuthenticationController.invokeHandleEcuMessages((AlternativeRabbitAuthenticationController) target,
                        (TransferService) argument, (List) obj);
        }
    }
}
