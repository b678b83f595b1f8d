package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import com.solraria.kaas.core.repository.entity.EcuCommandEntity;

import io.reactivex.Flowable;

import java.util.List;

public interface EcuCommandCache extends Parcelable {

    Flowable<List<EcuCommandEntity>> loadByKey(String encodedCommand);

    void insert(List<EcuCommandEntity> list);

    void clear();

    Flowable<List<EcuCommandEntity>> getAll();

    void replaceAll(List<EcuCommandEntity> list);

}
