package com.solraria.kaas.core.repository.data.e;

import com.solraria.kaas.core.EcuMessagePrivate;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * One ECU-message data store of EcuMessageDataRepository, made by EcuCommandHolder: the cloud one
 * (EcuCommandRepository: backend, then cache) or the local one (EcuCommandSetter: cache only). Each
 * throws UnsupportedOperationException for what its side cannot do.
 */
public interface EcuCommandSource {

    Flowable<List<EcuMessagePrivate>> observeEcuCommands();

    Flowable<List<EcuMessagePrivate>> fetchEcuCommands(String deviceId);

    Single<List<EcuMessagePrivate>> fetchEcuCommandsForDevices(List<String> devices);

    void clearEcuCommands();
}
