/*
 * Sorts in place with the comparator a subclass installs. If a predictor is attached, it then
 * reorders the result, so the predictor's placement wins.
 */
package com.android.launcher3.allapps.sort;

import com.valvavio.launcher.model.HiddenAppItem;
import com.valvavio.launcher.model.comparator.AppComparator;

import java.util.Collections;
import java.util.List;

public abstract class AppSorter
{

    protected AppComparator comparator;
    protected SortPredictor predictor;

	public AppSorter()
	{}

	public void sort(List<HiddenAppItem> apps)
	{
		if (comparator != null && apps != null)
			Collections.sort(apps, comparator);
        if (predictor != null)
            predictor.reorderByUsage(apps);
	}
}
