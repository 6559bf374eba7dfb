/*
 * Sorts drawer apps with one of four static sorters, indexed by mode (0 alphabetical, 1
 * DescendingSorter, 2 AscendingSorter, 3 predictive), plus one shared SortPredictor. setContext
 * must run before getInstance, which builds them. getInstance must run before sortApps, which
 * indexes the sorter array. The chosen mode is kept in the "sort" shared preferences under
 * "current".
 */
package com.android.launcher3.allapps.sort;

import android.content.Context;

import com.valvavio.launcher.model.AppUsageTracker;
import com.valvavio.launcher.model.HiddenAppItem;
import com.valvavio.launcher.model.external.ExternalConfig;
import com.valvavio.launcher.model.external.Logger;

import java.util.List;

public class AppSortManager
{

    private static AppSortManager instance;

	private static Logger.LogTag log = new Logger.LogTag("SAM");

	private static AppSorter[] sorters;

    private static SortPredictor predictor;

	private static Context context;

    private static List<HiddenAppItem> apps;

    private AppSortManager() {
        sorters = new AppSorter[]{
                new AlphabeticalSorter(context),
                new DescendingSorter(context),
                new AscendingSorter(context),
                new PredictiveSorter(context),
        };
        predictor = new SortPredictor(context);
    }

    public static void applyUsage(AppUsageTracker.UsageListener listener) {
        // Before getInstance has run there are no sorters, so the listener is dropped rather than
        // kept.
        if (sorters == null)
            return;
        for (AppSorter sorter : sorters) {
            if (sorter instanceof PredictiveSorter)
                ((PredictiveSorter)sorter).onUsageUpdated(listener);
        }
    }

    public static AppSortManager getInstance() {
        if (instance == null)
            instance = new AppSortManager();
        return instance;
    }

	public static void setContext(Context c)
	{
		context = c;
	}

    public static void sort(List<HiddenAppItem> apps) {
        sortApps(apps);
	}

	public static int getSortMode()
	{
		return context.getSharedPreferences("sort", 0).getInt("current", 4);
	}

	public static void setSortMode(int mode)
	{
		context.getSharedPreferences("sort", 0).edit().putInt("current", mode).apply();
	}

    public static void sortApps(List<HiddenAppItem> appItems) {
        apps = appItems;
		boolean usePredictor = false;
		int current = getSortMode();

		// mode 4: nothing chosen, use the configured default plus the predictor
		if (current == 4) {
			current = ExternalConfig.getInt("config_sort_apps_in_drawer_default", 0);
			// A configured default outside 0..3, for example 7, is clamped to 0, which gives
			// alphabetical order with the predictor.
			if (current < 0 || current >= sorters.length)
				current = 0;
			usePredictor = true;
		}
		AppSorter sorter = sorters[current];
		// The sorter objects are reused across calls, so the predictor must be cleared when a mode
		// is chosen explicitly. Otherwise a predictor attached under mode 4 would keep reordering
		// later sorts.
		if (usePredictor)
			sorter.predictor = predictor;
		else
			sorter.predictor = null;
        sorter.sort(appItems);
	}
}
