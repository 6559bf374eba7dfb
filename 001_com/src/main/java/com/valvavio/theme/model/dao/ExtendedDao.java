package com.valvavio.theme.model.dao;

/**
 * Adds the row update to BaseDao and serves as a separate type for theme storage.
 */
public interface ExtendedDao<T> extends BaseDao<T> {

    void update2(T item);

}
