/*
 * An RxJava Function that, applied to a VirtualKeyRepository, returns that store's loadVirtualKey
 * result for the id and online flag captured at construction. One instance can therefore be
 * applied to whichever store a stream emits.
 */
package lookup;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.data.source.VirtualKeyRepository;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/**
 * Lambda holder of VirtualKeyDataRepository.getVirtualKey(virtualKeyId, flagClientDevicePublicKeyOnline): looks the key up in
 * the data store it is given.
 */
public final class VirtualKeyLookupFunction implements Function<VirtualKeyRepository, SingleSource<VirtualKeyPrivate>> {

    private final String virtualKeyId;
    private final boolean publicKeyOnline;

    public VirtualKeyLookupFunction(String virtualKeyId, boolean publicKeyOnline) {
        this.virtualKeyId = virtualKeyId;
        this.publicKeyOnline = publicKeyOnline;
    }

    @Override
    public SingleSource<VirtualKeyPrivate> apply(VirtualKeyRepository store) throws Exception {
        // The store comes from the caller, and both captured arguments are passed through
        // unchanged.
        return store.loadVirtualKey(virtualKeyId, publicKeyOnline);
    }
}
