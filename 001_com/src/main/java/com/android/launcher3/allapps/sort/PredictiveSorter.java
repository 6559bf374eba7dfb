/*
 * Sort mode driven by usage. Before each sort it reloads records into its HistoryComparator so the
 * counts are current. Callers can register listeners on the sorter's own AppUsageTracker.
 */
package com.android.launcher3.allapps.sort;

import android.content.Context;
import android.os.Handler;

import com.valvavio.launcher.model.AppUsageTracker;
import com.valvavio.launcher.model.HiddenAppItem;
import com.valvavio.launcher.model.external.Logger;

import java.util.List;

public class PredictiveSorter extends AppSorter {

    Logger.LogTag log = new Logger.LogTag("UFSA");

    Context context;
	
    AppUsageTracker usageModel;
    
    public PredictiveSorter(Context context) {
        
        this.context = context;
		
        usageModel = new AppUsageTracker(new Handler());
		
        initComparator();
    }

    @Override
    public void sort(List<HiddenAppItem> apps) {
		
        // The cast relies on initComparator having installed a HistoryComparator.
        if (comparator != null)
            ((HistoryComparator)comparator).loadUsage();
        
        super.sort(apps);
    }

    public void onUsageUpdated(AppUsageTracker.UsageListener listener) {
        // Listeners go to this sorter's tracker, which is a separate instance from the one inside
        // the comparator.
        usageModel.addListener(listener);
    }
    
    public void initComparator() {
        comparator = new HistoryComparator(context);
    }

}
