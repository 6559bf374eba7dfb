package com.valvavio.launcher.model;

import java.util.ArrayList;

/**
 * An item that stands for an intent string, such as a category folder.
 */
public class ShortcutInfo extends ItemInfo {

    public String intent;

    /** A folder's apps: the items whose container is this item's id. */
    public final ArrayList<ItemInfo> contents = new ArrayList<>();
}
