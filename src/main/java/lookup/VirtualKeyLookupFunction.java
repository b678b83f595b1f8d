package lookup;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.data.source.VirtualKeyRepository;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/**
 * Lambda holder of VirtualKeyDataRepository.getVirtualKey(deviceId, revoked): looks the key up in
 * the data store it is given.
 */
public final class VirtualKeyLookupFunction implements Function<VirtualKeyRepository, SingleSource<VirtualKeyPrivate>> {

    private final String deviceId;
    private final boolean revoked;

    public VirtualKeyLookupFunction(String deviceId, boolean revoked) {
        this.deviceId = deviceId;
        this.revoked = revoked;
    }

    @Override
    public SingleSource<VirtualKeyPrivate> apply(VirtualKeyRepository store) throws Exception {
        return store.setVirtualKeyEnabled(deviceId, revoked);
    }
}
