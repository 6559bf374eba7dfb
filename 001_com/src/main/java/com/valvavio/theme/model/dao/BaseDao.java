/*
 * Generic storage contract for items: add, remove, look up, and track the current and default
 * item.
 */
package com.valvavio.theme.model.dao;

import java.util.List;

public abstract interface BaseDao<T> {

    boolean insert2(T item);

    void apply(T item);

    void delete2(T item);

    T findById(String id);

    T findByPath(String path);

    List<T> findAll();

    T getCurrent();

    void normalizeDefault();

}
