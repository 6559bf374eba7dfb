/*
 * Orders apps by their int order field, smallest first.
 */
package com.android.launcher3.allapps.sort;

import android.content.Context;

import com.valvavio.launcher.model.HiddenAppItem;
import com.valvavio.launcher.model.ItemInfo;
import com.valvavio.launcher.model.comparator.AppComparator;

public class AscendingSorter extends AppSorter
{
	public AscendingSorter(Context paramContext)
	{
		super.comparator = new AppComparator(paramContext) {

				@Override
				public int compare(Object p0, Object p1) {
					return compareApps((HiddenAppItem)p0, (HiddenAppItem)p1);
				}

                @Override
                public int compareItems(ItemInfo p0, ItemInfo p1) {
                    return compareApps((HiddenAppItem)p0, (HiddenAppItem)p1);
                }

				public int compareApps(HiddenAppItem AppItem1, HiddenAppItem AppItem2)
				{
					int i;
					// Comparing instead of subtracting cannot overflow for extreme order values.
					// For example, orders 3 and 7 give -1, so 3 comes first. Equal orders give 0,
					// and the stable Collections.sort keeps their current relative order.
					if (AppItem1.order == AppItem2.order)
						i = 0;
					else if (AppItem1.order < AppItem2.order)
						i = -1;
					else
						i = 1;
					return i;
				}
			};
	}
}
