/*
 * Holds the short query-parameter keys used when ThemeApi builds the theme-list URL, and turns the
 * sort enums into their wire strings, with parseOrder doing the reverse for the order. The keys
 * are public static and not final, so reassigning one changes every URL built after that.
 */
package com.valvavio.theme.model.remote;

import com.valvavio.theme.model.ThemeManager;

public class SortParams {
    public static String languageKey = "l";
    public static String channelKey = "ch";
    public static String versionKey = "v";
    public static String userKey = "u";
    public static String pageKey = "g";
    public static String densityKey = "dip";
    public static String artistKey = "d";
    public static String categoryKey = "e";
    public static String timeKey = "p";
    public static String countKey = "n";
    public static String sortKey = "s";
    public static String orderKey = "o";

    /**
     * Maps the wire value back to an enum: "asc" gives ASC and anything else, null included,
     * gives DESC.
     */
    public static ThemeManager.SortOrder parseOrder(String order) {
        return "asc".equals(order) ? ThemeManager.SortOrder.ASC
                : ThemeManager.SortOrder.DESC;
    }

    /**
     * The wire value sent for the order: ASC yields "asc" and DESC yields "desc".
     */
    public static String orderName(ThemeManager.SortOrder sortOrder) {
        String order;
        switch (sortOrder) {
            case ASC:
                order = "asc";
                break;
            case DESC:
            default:
                order = "desc";
        }
        return order;
    }

    /**
     * Converts a sort field to its wire name: NAME becomes "title", SCORE becomes "score", and
     * UPDATE_TIME or any other constant becomes "update_time". A null field throws
     * NullPointerException at the switch.
     */
    public static String sortName(ThemeManager.SortField field) {
        String name;
        switch (field) {
            case UPDATE_TIME:
                name = "update_time";
                break;
            case NAME:
                name = "title";
                break;
            case SCORE:
                name = "score";
                break;
            default:
                name = "update_time";
        }
        return name;
    }
}
