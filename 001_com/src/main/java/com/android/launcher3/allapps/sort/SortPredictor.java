/*
 * Moves the apps named in a configured initial order to the top of an already sorted list, in the
 * configured order. When the "if_use_frequency" preference is on, it then reorders that top block
 * by launch count. AppSorter calls reorderByUsage after its own comparator sort.
 */
package com.android.launcher3.allapps.sort;

import android.content.ComponentName;
import android.content.Context;

import com.valvavio.launcher.model.AppUsageTracker;
import com.valvavio.launcher.model.HiddenAppItem;
import com.valvavio.launcher.model.LauncherPrefs;
import com.valvavio.launcher.model.external.ExternalConfig;
import com.valvavio.launcher.model.external.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortPredictor {

    private Context context;
    private Logger.LogTag log = new Logger.LogTag("SortPredict");
    private ArrayList<ComponentName> frequentApps;
    
    public SortPredictor(Context context) {
        super();
        this.context = context;
        // The configured list is read once here; the preference flag is read on every call.
        this.frequentApps = ExternalConfig.getDrawerInitialOrder();
    }
        
    public void reorderByUsage(List<HiddenAppItem> HiddenAppItemList) {
        if (HiddenAppItemList == null || HiddenAppItemList.size() == 0)
            return;

        int frequenPlace = 0;

        // move the configured apps to the front, keeping the configured order
        for(int index = frequentApps.size() - 1; index >= 0; --index) {
            // The config is walked from last to first and each match is inserted at 0, which keeps
            // config order. For example, config [X, Y] and list [a, Y, X] become [Y, a, X] and
            // then [X, Y, a], with frequenPlace 2.
            for(int i = 0; i < HiddenAppItemList.size(); i++) {
                HiddenAppItem HiddenAppItem = HiddenAppItemList.get(i);
                if(HiddenAppItem.component.flattenToString().equals(frequentApps.get(index).flattenToString())) {
                        HiddenAppItemList.add(0, HiddenAppItem);
                        // The insert shifted the old entry from i to i+1, so that index removes
                        // it. The break means only the first match moves.
                        HiddenAppItemList.remove(i + 1);
                        frequenPlace += 1;
                        break;
                }
            }
        }

        boolean if_use_frequency = LauncherPrefs.getInstance().getBoolean("config_array_initial_app_order_in_drawer_if_use_frequency", false);
        if(if_use_frequency)
            sortTopSection(HiddenAppItemList, frequenPlace);
    }
    
    private void sortTopSection(List<HiddenAppItem> HiddenAppItemList, int frequenPlace) {

        // If every app is in the top block, for example 3 apps with frequenPlace 3, this returns
        // without sorting. A frequenPlace of 0 gives an empty block.
        if (HiddenAppItemList == null || HiddenAppItemList.size() == 0 || frequenPlace < 0 || frequenPlace >= HiddenAppItemList.size())
            return;

        // subList is a view, so sorting it reorders the caller's list in place.
        List<HiddenAppItem> frequenSubList = HiddenAppItemList.subList(0, frequenPlace);
        if(frequenSubList != null && frequenSubList.size() > 0) {
            Collections.sort(frequenSubList, new PredictedComparator(context));
        }
    }
  
    private class PredictedComparator extends HistoryComparator {

        public PredictedComparator(Context context) {
            super(context);
            this.loadUsage();
        }
        
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareApps((HiddenAppItem)lhs, (HiddenAppItem)rhs);
        }
        
        @Override
        public int compareApps(HiddenAppItem a, HiddenAppItem b) {

            if (usageList == null || usageList.size() == 0)
            {
                Logger.log(SortPredictor.this.log, "list null.");
                // With no records every pair is equal, so the stable sort keeps the configured
                // order.
                return 0;
            }

            int countA = 0;
            int countB = 0;

            for (AppUsageTracker.UsageRecord usage : usageList) {
                if (usage.component.equals(a.component))
                    countA = usage.count;
                if (usage.component.equals(b.component))
                    countB = usage.count;
            }
            // Counts 2 and 9 give 7, placing the 9 first. Apps with no record count as 0.
            return countB - countA;
        }
    }

}
