package com.valvavio.launcher.model;

/**
 * The largest grid of a folder's page.
 */
public class GridSettings {
    /**
     * Set once; nothing here checks that they are positive.
     */
    public final int maxColumns;
    public final int maxRows;

    public GridSettings(int maxColumns, int maxRows) {
        this.maxColumns = maxColumns;
        this.maxRows = maxRows;
    }
}
