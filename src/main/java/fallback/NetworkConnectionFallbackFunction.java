package fallback;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * Lambda holder of VirtualKeyDataRepository: on a network error, answers the keys of one shared
 * device from the local store (handleNetworkError).
 */
public final class NetworkConnectionFallbackFunction implements Function<Throwable, SingleSource<? extends List<VirtualKeyPrivate>>> {

    private final VirtualKeyDataRepository repository;
    private final String deviceId;

    public NetworkConnectionFallbackFunction(VirtualKeyDataRepository repository, String deviceId) {
        this.repository = repository;
        this.deviceId = deviceId;
    }

    @Override
    public SingleSource<? extends List<VirtualKeyPrivate>> apply(Throwable throwable) throws Exception {
        return VirtualKeyDataRepository.handleNetworkErrorUnchecked(repository, deviceId, throwable);
    }
}
