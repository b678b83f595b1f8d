// Stand-in for ActiveAndroid (not served by the registry): an in-memory store of models, one list per
// model class, with the transaction calls the code makes (a transaction here only serialises writers).
package com.activeandroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/** The store that Model, Select and Delete work on. */
public final class ActiveAndroid {
    private static final Map<Class<?>, List<Model>> TABLES = new HashMap<>();
    private static final ReentrantLock LOCK = new ReentrantLock();
    private static long nextId = 1;

    private ActiveAndroid() {
    }

    public static void beginTransaction() {
        LOCK.lock();
    }

    public static void setTransactionSuccessful() {
    }

    public static void endTransaction() {
        LOCK.unlock();
    }

    static synchronized List<Model> rows(Class<?> type) {
        return new ArrayList<>(TABLES.computeIfAbsent(type, t -> new ArrayList<>()));
    }

    static synchronized void save(Model model) {
        List<Model> table = TABLES.computeIfAbsent(model.getClass(), t -> new ArrayList<>());
        if (model.getId() == null) {
            model.id = nextId++;
        }
        if (!table.contains(model)) {
            table.add(model);
        }
    }

    static synchronized void delete(Model model) {
        List<Model> table = TABLES.get(model.getClass());
        if (table != null) {
            table.remove(model);
        }
    }
}
