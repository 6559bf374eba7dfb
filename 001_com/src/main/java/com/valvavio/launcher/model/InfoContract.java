package com.valvavio.launcher.model;

import android.net.Uri;

/**
 * The table of the device's registration with the launcher's server: one row a response, the
 * newest read first (InfoProvider).
 */
public final class InfoContract {

    public static final String AUTHORITY = "com.valvavio.launcher.info";

    private InfoContract() {}

    public static final class InfoTable {
        public static final String TABLE = "info";
        /**
         * Every URI of this authority reaches the same single table, since InfoProvider does not
         * look at the path.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

        private InfoTable() {}
    }
}
