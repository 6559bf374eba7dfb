/*
 * groupByScreen builds the screen-to-items map that findPositions then both reads and writes. For
 * each screen, findPositions lays an occupancy grid over that screen's items and hands out single
 * cells in row order. It adds a placeholder item to the map for each cell it hands out. When the
 * screens run out, it asks nextScreenId for a fresh id and reports that id through addedScreens,
 * so the caller knows which screen rows to create.
 */
package com.valvavio.launcher.model;

import android.util.LongSparseArray;

import com.android.launcher3.LauncherConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds free cells on the workspace's screens, row by row, and appends screens when the ones
 * there are full. Each cell it hands out is marked taken in the map it was given, so a later call
 * with the same map does not hand it out again.
 */
public final class PositionFinder {

    private PositionFinder() {}

    public static class Position {
        public final long container;
        public final long screen;
        public final int cellX;
        public final int cellY;

        /**
         * The container is taken as an int and widened; the desktop constant -100 fits without
         * loss.
         */
        public Position(int container, long screen, int cellX, int cellY) {
            this.container = container;
            this.screen = screen;
            this.cellX = cellX;
            this.cellY = cellY;
        }

        @Override
        public String toString() {
            return "Position(container=" + container + ", screen=" + screen + ", cell=" + cellX + "," + cellY + ")";
        }
    }

    /** The desktop items by screen id. */
    public static LongSparseArray<ArrayList<ItemInfo>> groupByScreen(Iterable<ItemInfo> items) {
        LongSparseArray<ArrayList<ItemInfo>> byScreen = new LongSparseArray<>();
        for (ItemInfo item : items) {
            // Only desktop items are grouped, so hotseat items and folder contents never block a
            // workspace cell.
            if (item.container != ItemInfo.CONTAINER_DESKTOP) {
                continue;
            }
            ArrayList<ItemInfo> list = byScreen.get(item.screen);
            if (list == null) {
                list = new ArrayList<>();
                byScreen.put(item.screen, list);
            }
            list.add(item);
        }
        return byScreen;
    }

    public static List<Position> findPositions(LongSparseArray<ArrayList<ItemInfo>> itemsByScreen,
            ArrayList<Long> screenIds, ArrayList<Long> addedScreens, int count, boolean onNewScreens) {
        // Starts at the first screen, or at -1 when there are none; indexOf misses -1 and the next
        // method turns that into index 0.
        return findPositions(itemsByScreen, screenIds, addedScreens, count, onNewScreens,
                screenIds.isEmpty() ? -1 : screenIds.get(0));
    }

    /**
     * Gives count positions. The screens from startScreenId on, then the screens added in this run,
     * are filled first; with onNewScreens only screens added in this run are used. New screen ids
     * go to addedScreens.
     */
    public static List<Position> findPositions(LongSparseArray<ArrayList<ItemInfo>> itemsByScreen,
            ArrayList<Long> screenIds, ArrayList<Long> addedScreens, int count, boolean onNewScreens,
            long startScreenId) {
        List<Long> screens = new ArrayList<>();
        if (!onNewScreens) {
            // An unknown start id gives indexOf -1, which max turns into 0, so the scan falls back
            // to the first screen.
            int start = Math.max(0, screenIds.indexOf(startScreenId));
            screens.addAll(screenIds.subList(Math.min(start, screenIds.size()), screenIds.size()));
        }
        // Screens added by earlier calls that share this list are candidates too; with
        // onNewScreens they are the only ones.
        screens.addAll(addedScreens);
        int countX = LauncherConstants.getCellCountX();
        int countY = LauncherConstants.getCellCountY();
        List<Position> positions = new ArrayList<>(count);
        // A count of 0 or less returns an empty list without touching any screen.
        for (int i = 0; positions.size() < count; i++) {
            // Once every candidate screen has been scanned, a new id is appended to both lists, so
            // the loop always ends with count positions.
            if (i == screens.size()) {
                long id = nextScreenId(screenIds, addedScreens);
                addedScreens.add(id);
                screens.add(id);
            }
            long screen = screens.get(i);
            // The empty list is stored in the map, so the placeholders added below stay visible to
            // later calls that share the map.
            ArrayList<ItemInfo> taken = itemsByScreen.get(screen);
            if (taken == null) {
                taken = new ArrayList<>();
                itemsByScreen.put(screen, taken);
            }
            boolean[][] occupied = new boolean[countX][countY];
            for (ItemInfo item : taken) {
                // Spans are clipped to the grid: an item partly off-grid marks only its cells that
                // lie inside.
                for (int x = item.cellX; x < item.cellX + item.spanX; x++) {
                    for (int y = item.cellY; y < item.cellY + item.spanY; y++) {
                        if (x >= 0 && x < countX && y >= 0 && y < countY) {
                            occupied[x][y] = true;
                        }
                    }
                }
            }
            // Rows run first: on a 4-column grid with (0,0) and (1,0) taken, a count of 3 gives
            // (2,0), (3,0) and (0,1).
            for (int y = 0; y < countY && positions.size() < count; y++) {
                for (int x = 0; x < countX && positions.size() < count; x++) {
                    if (!occupied[x][y]) {
                        positions.add(new Position((int) ItemInfo.CONTAINER_DESKTOP, screen, x, y));
                        // A fresh ItemInfo has spanX and spanY of 1 and the desktop container, so
                        // each mark blocks exactly the one cell.
                        ItemInfo mark = new ItemInfo();
                        mark.screen = screen;
                        mark.cellX = x;
                        mark.cellY = y;
                        taken.add(mark);
                    }
                }
            }
        }
        return positions;
    }

    /**
     * One more than the largest id in either list: with ids 0, 1 and 5 it gives 6, and with none
     * it gives 0.
     */
    private static long nextScreenId(List<Long> screenIds, List<Long> addedScreens) {
        long max = -1;
        for (long id : screenIds) {
            max = Math.max(max, id);
        }
        for (long id : addedScreens) {
            max = Math.max(max, id);
        }
        return max + 1;
    }
}
