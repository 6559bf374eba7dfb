/*
 * Sorter that orders apps by title using AlphabeticalComparator's rules.
 */
package com.android.launcher3.allapps.sort;

import android.content.Context;

public class AlphabeticalSorter extends AppSorter {

    public AlphabeticalSorter(Context context) {
        super.comparator = new AlphabeticalComparator(context);
    }
}
