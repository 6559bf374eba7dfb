/*
 * Abstract base that exposes an item's title, author and path as strings.
 */
package com.valvavio.theme.model;

public abstract class ItemInfo {

    public abstract String getTitle();

    public abstract String getAuthor();

    public abstract String getPath();

}
