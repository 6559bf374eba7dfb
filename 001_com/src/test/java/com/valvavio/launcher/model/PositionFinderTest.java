/*
 * Checks PositionFinder. groupByScreen buckets items by screen id. findPositions then hands out
 * free cells screen by screen and adds a new screen id to the added list when the listed screens
 * are full. The cells it hands out are recorded in the same map, so a later call with that map
 * continues where the last one ended.
 */
package com.valvavio.launcher.model;

import static org.junit.Assert.assertEquals;

import android.util.LongSparseArray;

import com.valvavio.launcher.model.external.ItemList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PositionFinderTest {

    /**
     * Builds an item at a screen and cell, leaving the other fields at their defaults.
     */
    private static ItemInfo at(long screen, int x, int y) {
        ItemInfo item = new ItemInfo();
        item.screen = screen;
        item.cellX = x;
        item.cellY = y;
        return item;
    }

    /** A full 4x5 page but for one cell: the hole is used first, then a new screen is added. */
    @Test
    public void fullPageFillsItsHoleThenAddsAScreen() {
        ItemList<ItemInfo> items = new ItemList<>();
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 4; x++) {
                // Every cell but (2, 3) is taken: 19 of the 20 cells of a 4x5 page.
                if (x != 2 || y != 3) {
                    items.add(at(7, x, y));
                }
            }
        }
        LongSparseArray<ArrayList<ItemInfo>> byScreen = PositionFinder.groupByScreen(items);
        ArrayList<Long> added = new ArrayList<>();
        // Asks for two positions on screen 7; new screen ids are appended to added.
        List<PositionFinder.Position> found = PositionFinder.findPositions(byScreen,
                new ArrayList<>(Arrays.asList(7L)), added, 2, false);
        assertEquals("7 2,3", found.get(0).screen + " " + found.get(0).cellX + "," + found.get(0).cellY);
        // The second item finds screen 7 full and goes to the first cell of new screen 8, the next
        // id after 7.
        assertEquals("8 0,0", found.get(1).screen + " " + found.get(1).cellX + "," + found.get(1).cellY);
        assertEquals(Arrays.asList(8L), added);

        // The cells handed out are taken: a second call with the same map goes on.
        PositionFinder.Position next = PositionFinder.findPositions(byScreen,
                new ArrayList<>(Arrays.asList(7L)), added, 1, false).get(0);
        // Cell (0, 0) of screen 8 is now taken in byScreen, so the next free cell is (1, 0) in the
        // same row.
        assertEquals("8 1,0", next.screen + " " + next.cellX + "," + next.cellY);
    }
}
