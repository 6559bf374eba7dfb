package com.valvavio.launcher.model;

/**
 * An item that stands for an intent string, such as a category folder.
 */
public class ShortcutInfo extends ItemInfo {

    public String intent;
}
