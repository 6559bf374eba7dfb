/*
 * Ranks apps by launch count from an AppUsageTracker, most used first, and falls back to title
 * order. loadUsage must be called to fill usageList. Until then, or if it comes back empty, every
 * comparison uses the title rules. The list is a snapshot, so count changes are not seen until the
 * next loadUsage.
 */
package com.android.launcher3.allapps.sort;

import android.content.Context;
import android.os.Handler;

import com.valvavio.launcher.model.AppUsageTracker;
import com.valvavio.launcher.model.HiddenAppItem;
import com.valvavio.launcher.model.ItemInfo;
import com.valvavio.launcher.model.comparator.AppComparator;
import com.valvavio.launcher.model.external.Logger;

import java.text.Collator;
import java.util.List;

public class HistoryComparator extends AppComparator {

    private AppUsageTracker model;
	
	private Logger.LogTag log = new Logger.LogTag("UFC");
	
    /**
     * Protected so subclasses, such as SortPredictor's PredictedComparator, can read the loaded
     * records.
     */
    protected List<AppUsageTracker.UsageRecord> usageList;
	
    private Collator collator;
	
    private Context context;
        
    public HistoryComparator(Context context) {
		
        super(context);
		
		this.context = context;
		
        collator = Collator.getInstance();
		
        // new Handler() binds to the calling thread's Looper, so this comparator must be built on
        // a thread that has one.
        model = new AppUsageTracker(new Handler());
    }
        
    @Override
    public int compare(Object p0, Object p1) {
        return compareApps((HiddenAppItem)p0, (HiddenAppItem)p1);
    }

    @Override
    public int compareItems(ItemInfo p0, ItemInfo p1) {
        return compareApps((HiddenAppItem)p0, (HiddenAppItem)p1);
    }

    public int compareApps(HiddenAppItem a, HiddenAppItem b) {
        int result;
        if (usageList == null || usageList.size() == 0) {
			result = compareByTitleThenAttr((AppComparator)this, a, b);
		} else {
			result = compareByUsage((AppComparator)this, a, b);
		}
		return result;
    }

    public void loadUsage() {
		usageList = model.getRecords(context);
    }
        
    int compareByUsage(AppComparator comparatorExtra, HiddenAppItem a, HiddenAppItem b) {
        int result = 0;
        int countA = 0;
        int countB = 0;
        // A component with no record keeps count 0. If a component appears in several records, the
        // last one read wins.
        for (AppUsageTracker.UsageRecord usage : usageList) {
			if (usage.component.equals(a.component))
                countA = usage.count;
			if (usage.component.equals(b.component))
                countB = usage.count;
        }

        // For example, counts 5 and 2 give -1, putting the 5 first. Equal nonzero counts return 0
        // and leave the order to the stable sort. Two unused apps are ordered by title.
        if (countA > countB)
			result = -1;
        else if (countA < countB)
			result = 1;
        else if (countA == 0 && countB == 0)
			result = compareByTitleThenAttr(comparatorExtra, a, b);
        return result;
    }
        
    int compareByTitleThenAttr(AppComparator comparatorExtra, HiddenAppItem a, HiddenAppItem b) {
        int result = compareTitles(a.title.toString(), b.title.toString());
        if (result == 0) {
			result = a.component.compareTo(b.component);
			if (result == 0)
                result = super.compareItems(a, b);
        }
        return result;
    }

    int compareTitles(String titleA, String titleB) {
        boolean isALetterOrDigit;
        boolean isBLetterOrDigit;
        
        if (titleA.length() > 0)
			isALetterOrDigit = Character.isLetterOrDigit(titleA.codePointAt(0));
        else
			isALetterOrDigit = false;
        if (titleB.length() > 0)
			isBLetterOrDigit = Character.isLetterOrDigit(titleB.codePointAt(0));
        else
			isBLetterOrDigit = false;
        
        int result;
        // "Maps" comes before "#Notes". An empty title counts as not starting with a letter or
        // digit, and titles in the same group go to the collator.
        if (isALetterOrDigit && !isBLetterOrDigit)
			result = -1;
        else if (!isALetterOrDigit && isBLetterOrDigit)
			result = 1;
        else {
			result = collator.compare(titleA, titleB);
        }
        return result;
    }
}
