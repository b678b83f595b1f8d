/*
 * Contract for a data source that is handed the presenter it serves.
 */
package com.briraren.presentation.definition;

public interface Base$IDataProvider {
    void attachPresenter(Base$IPresenter iPresenter);
}
