/*
 * A contract for sending a batch of ECU commands, which yields a Boolean, and for clearing stored
 * commands.
 */
package com.solraria.kaas.core.repository.data.e;

import io.reactivex.Single;

import java.util.List;

public interface EcuMessageService {

    Single<Boolean> sendEcuCommands(List<com.solraria.kaas.core.EcuCommandPrivate> ecuCommands);

    void clearEcuCommands();
}
