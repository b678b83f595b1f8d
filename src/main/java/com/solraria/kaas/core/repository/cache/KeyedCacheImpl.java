/*
 * Implements KeyedCache over a VirtualKeyDao taken from an injected RepositoryDatabase or from the
 * RepositoryDatabaseInstance singleton. Both loadByKey overloads wrap their query in
 * SingleFromCallable, so the DAO is queried at each subscription, not when loadByKey is called.
 * put and saveAll go through save(), which chooses update or insert for each entry and keeps a
 * valid stored version. putAll and replaceAll hand whole lists to the DAO. Parceling writes
 * nothing, and CREATOR rebuilds an instance over the global database.
 */
package com.solraria.kaas.core.repository.cache;

import android.os.Parcel;

import com.solraria.kaas.core.repository.RepositoryDatabaseInstance;
import com.solraria.kaas.core.repository.cache.dao.VirtualKeyDao;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.exception.VirtualKeyNotFoundException;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleFromCallable;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class KeyedCacheImpl implements KeyedCache {
    public static final Creator<KeyedCacheImpl> CREATOR = new Creator<KeyedCacheImpl>() {
        @Override
        public KeyedCacheImpl createFromParcel(Parcel in) {
            return new KeyedCacheImpl();
        }

        @Override
        public KeyedCacheImpl[] newArray(int size) {
            return new KeyedCacheImpl[size];
        }
    };
    private final VirtualKeyDao dao;

    @Inject
    public KeyedCacheImpl(RepositoryDatabase database) {
        this.dao = database.virtualKeyDao();
    }

    public KeyedCacheImpl() {
        this.dao = RepositoryDatabaseInstance.INSTANCE.getRepositoryDatabase().virtualKeyDao();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Single<VirtualKeyPrivate> loadByKey(String id, boolean flagClientDevicePublicKeyOnline) {
        // If nothing matches, the Single fails with VirtualKeyNotFoundException rather than
        // emitting, since an RxJava Single cannot emit null.
        return new SingleFromCallable<>(() -> fetchByKey(id, flagClientDevicePublicKeyOnline));
    }

    private VirtualKeyPrivate fetchByKey(String id, boolean flagClientDevicePublicKeyOnline) throws Exception {
        VirtualKeyPrivate vkEntity = this.dao.findByIdAndOnlineFlag(id, flagClientDevicePublicKeyOnline);
        if (vkEntity != null) {
            return vkEntity;
        }
        throw new VirtualKeyNotFoundException("No virtual key found");
    }

    @Override
    public Flowable<List<VirtualKeyPrivate>> getAll() {
        return this.dao.getAll();
    }

    @Override
    public void put(VirtualKeyPrivate virtualKeyEntity) {
        save(virtualKeyEntity);
    }

    @Override
    public void putAll(List<VirtualKeyPrivate> entities) {
        // Unlike saveAll, no lookup or version merge happens here: the whole array goes to one DAO
        // insert.
        this.dao.insert(entities.toArray(new VirtualKeyPrivate[entities.size()]));
    }

    @Override
    public void saveAll(List<VirtualKeyPrivate> entities) {
        for (VirtualKeyPrivate virtualKeyEntity : entities.toArray(new VirtualKeyPrivate[entities.size()])) {
            save(virtualKeyEntity);
        }
    }

    @Override
    public Single<List<VirtualKeyPrivate>> loadByKey(String id) {
        // No not-found error is raised on this path; whatever list the DAO returns is emitted, and
        // a thrown exception becomes the Single's error.
        return new SingleFromCallable<List<VirtualKeyPrivate>>(() -> loadByKeyUnchecked(this, id));
    }

    private List<VirtualKeyPrivate> fetchByKey(String id) throws Exception {
        return this.dao.findById(id);
    }

    // Lets a Callable run fetchByKey without declaring its checked exception.
    public static List loadByKeyUnchecked(KeyedCacheImpl cache, String id) {
        try {
            return cache.fetchByKey(id);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void replaceAll(List<VirtualKeyPrivate> virtualKeyEntities, List<VirtualKeyPrivate> immutableVirtualKeyEntities) {
        this.dao.applyChanges(virtualKeyEntities, immutableVirtualKeyEntities);
    }

    @Override
    public void clear() {
        this.dao.deleteAll();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    // Updates an existing entry, keeping its valid version when the new entity has none.
    private void save(VirtualKeyPrivate virtualKeyEntity) {
        // An existing entry is matched on both the id and the online flag, the table's key.
        VirtualKeyPrivate oldVirtualKey = this.dao.findByIdAndOnlineFlag(virtualKeyEntity.getId(), virtualKeyEntity.isFlagClientDevicePublicKeyOnline());
        if (oldVirtualKey != null) {
            // A null or negative incoming version counts as missing. For example, incoming -1 with
            // stored 5 updates the row with 5, incoming 3 overwrites 5 with 3, and if both are
            // invalid the incoming value stays. The setter also changes the caller's object.
            if (!isValidVersion(virtualKeyEntity.getVirtualKeyVersion()) && isValidVersion(oldVirtualKey.getVirtualKeyVersion())) {
                virtualKeyEntity.setVirtualKeyVersion(oldVirtualKey.getVirtualKeyVersion());
            }
            this.dao.update(virtualKeyEntity);
            return;
        }
        this.dao.insert(virtualKeyEntity);
    }

    private static boolean isValidVersion(Long version) {
        // Zero is a valid version; only null and negative values fail.
        return version != null && version.longValue() >= 0;
    }

    /**
     * Erasure makes the cast to T unchecked, and at the call site T is inferred as an unchecked
     * type, so any throwable leaves unchanged without a throws clause. The return type only lets
     * callers write throw sneakyThrow(...); nothing is ever returned.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
