package com.solraria.kaas.core.security.channel;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Represents a TLS channel with an optional prefix byte on each frame
 */
public interface PrefixedTlsChannel {

	/**
	 * Initiates a data frame write
	 * @param data Byte array containing the data to write
	 * @return Instance of Single that receives the status of the writing operation.
	 */
	Single<TlsWriteDataResponse> writeData(byte[] data);

	/**
	 * Receive data from the channel
	 * @return `Flowable` that emits a `CipheredDataContainer` object every time a data frame is received from channel.
	 */
	Flowable<CipheredDataContainer> receiveData();
}
