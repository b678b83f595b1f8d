/*
 * Declares the cache operations on EcuCommand rows: wipe all, delete or insert given rows, and
 * read every row synchronously.
 */
package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.repository.entity.EcuCommand;

import java.util.List;

public interface EcuCommandDao
{
    void clear();

    void delete(EcuCommand... ecuCommandArr);

    List<EcuCommand> getAll();

    void insert(EcuCommand... ecuCommandArr);
}
