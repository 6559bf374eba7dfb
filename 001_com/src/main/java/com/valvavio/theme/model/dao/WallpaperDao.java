/*
 * Fixes BaseDao to WallpaperItem and adds no methods of its own.
 */
package com.valvavio.theme.model.dao;

import com.valvavio.theme.model.WallpaperItem;

public interface WallpaperDao<T> extends BaseDao<WallpaperItem> {

}
