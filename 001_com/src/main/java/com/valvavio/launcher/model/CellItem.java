package com.valvavio.launcher.model;

/**
 * What stands in a cell of a grid: the cell's column and row (-1 when it stands in none).
 */
public class CellItem {
    /**
     * Both start at -1, so a new item stands in no cell until it is placed.
     */
    public int cellX = -1;
    public int cellY = -1;
}
