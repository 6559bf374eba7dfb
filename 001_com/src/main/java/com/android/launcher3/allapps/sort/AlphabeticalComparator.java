/*
 * Orders apps by title for the alphabetical mode. Titles that begin with a letter or digit come
 * before all others, and each group is ordered by the default-locale Collator. Ties are broken by
 * component name and then by the base AppComparator.
 */
package com.android.launcher3.allapps.sort;

import android.content.Context;

import com.valvavio.launcher.model.HiddenAppItem;
import com.valvavio.launcher.model.ItemInfo;
import com.valvavio.launcher.model.comparator.AppComparator;

import java.text.Collator;

public class AlphabeticalComparator extends AppComparator {

    private final Collator collator = Collator.getInstance();

	public AlphabeticalComparator(Context paramContext)
	{
		super(paramContext);
	}

	public int compareApps(HiddenAppItem HiddenAppItem1, HiddenAppItem HiddenAppItem2) {
        String s1 = HiddenAppItem1.title.toString();
        String s2 = HiddenAppItem2.title.toString();
		int i = compareTitles(s1, s2);
		if (i == 0)
		{
			// Equal titles, such as two apps both called "Camera", fall back to their
			// ComponentName so the order stays fixed.
			i = HiddenAppItem1.component.compareTo(HiddenAppItem2.component);
			if (i == 0)
				i = super.compareItems(HiddenAppItem1, HiddenAppItem2);
		}
		return i;
	}

	// titles starting with a letter or digit sort before all others
	int compareTitles(String s1, String s2) {
		boolean flag1;
		boolean flag2;
		int i;
		if (s1.length() > 0)
			flag1 = Character.isLetterOrDigit(s1.codePointAt(0));
		else
			flag1 = false;
		if (s2.length() > 0)
			flag2 = Character.isLetterOrDigit(s2.codePointAt(0));
		else
			flag2 = false;
		// An empty title counts as not starting with a letter or digit. Titles in the same group
		// go to the collator, so "Maps" vs "#Tools" returns -1 while "Maps" vs "Clock" is
		// collated.
		if (flag1 && !flag2)
			i = -1;
		else if (flag1 || !flag2)
			i = collator.compare(s1, s2);
		else
			i = 1;
		return i;
	}

    @Override
    public int compare(Object p0, Object p1) {
        return compareApps((HiddenAppItem)p0, (HiddenAppItem)p1);
    }

    @Override
    public int compareItems(ItemInfo p0, ItemInfo p1) {
        return compareApps((HiddenAppItem)p0, (HiddenAppItem)p1);
    }
}
