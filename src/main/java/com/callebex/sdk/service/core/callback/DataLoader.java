package com.callebex.sdk.service.core.callback;

import java.util.List;

/**
 * Receives a list the service loaded from its store, on the main thread.
 */
public interface DataLoader {
    void onDataLoaded(List list);
}
