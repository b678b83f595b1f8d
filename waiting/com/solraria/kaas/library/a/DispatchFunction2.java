package com.solraria.kaas.library.a;

import android.util.Pair;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.external.UserAuthenticationController;

import io.reactivex.functions.Function;

public final class DispatchFunction2 implements Function {

    public final int kind;
    public final Object target;

    public DispatchFunction2(VirtualKeyPrivate safeDisconnect) {
        this.kind = 2;
        this.target = safeDisconnect;
    }

    public DispatchFunction2(UserAuthenticationController authenticateKey) {
        this.kind = 1;
        this.target = authenticateKey;
    }

    public DispatchFunction2(EvictCachesAndReset evictCachesAndReset) {
        this.kind = 3;
        this.target = evictCachesAndReset;
    }

    public DispatchFunction2(KaasBleClient safeDisconnect) {
        this.kind = 4;
        this.target = safeDisconnect;
    }

    public DispatchFunction2(OpenSession openSession) {
        this.kind = 5;
        this.target = openSession;
    }

    public DispatchFunction2(RefreshVirtualKey refreshVirtualKey) {
        this.kind = 6;
        this.target = refreshVirtualKey;
    }

    public DispatchFunction2(ValidateVirtualKey validateVirtualKey) {
        this.kind = 7;
        this.target = validateVirtualKey;
    }

    public DispatchFunction2(SecurityController securityController) {
        this.kind = 0;
        this.target = securityController;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 0:
                return InitializeSecurity.initController((SecurityController) target, (InitializeSecurity.InitState) o);
            case 1:
                return InitializeSecurity$1.onAuthenticationError((UserAuthenticationController) target, (Throwable) o);
            case 2:
                return SyncVirtualKeys$2.mapKey((VirtualKeyPrivate) target, (Boolean) o);
            case 3:
                return EvictCachesAndReset.afterEviction((EvictCachesAndReset) target, (Boolean) o);
            case 4:
                return FetchVirtualKeys.safeDisconnect((KaasBleClient) target, (VirtualKeyPrivate) o);
            case 5:
                return OpenSession.configureSessionUnchecked((OpenSession) target, (Pair) o);
            case 6:
                return RefreshVirtualKey.refresh((RefreshVirtualKey) target, (VirtualKeyPrivate) o);
            default:
                return ValidateVirtualKey.validate((ValidateVirtualKey) target, (VirtualKeyPrivate) o);
        }
    }
}
