package com.valvavio.theme.model.dao;

/**
 * Adds nothing to BaseDao and serves as a separate type for theme storage.
 */
public interface ExtendedDao<T> extends BaseDao<T> {

}
