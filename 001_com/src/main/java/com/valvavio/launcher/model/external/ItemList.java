package com.valvavio.launcher.model.external;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of launcher items; clone() gives a shallow copy that the caller may change freely.
 */
public class ItemList<T> extends ArrayList<T> {

    public ItemList() {
    }

    public ItemList(Collection<? extends T> items) {
        super(items);
    }

    @Override
    public ItemList<T> clone() {
        // Builds a new list over the same elements instead of using Object.clone. The copy has its
        // own backing array but shares the items.
        return new ItemList<>(this);
    }
}
