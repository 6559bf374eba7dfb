package com.valvavio.launcher.model.comparator;

import android.content.Context;

import com.valvavio.launcher.model.ItemInfo;

/**
 * The label comparator of the workspace fill, which also orders the launcher's items: by title in
 * the current locale, then by component.
 */
public class AppComparator extends com.valvavio.launcher.model.sort.AppComparator {

    public AppComparator(Context context) {
        super(context);
    }

    public int compareItems(ItemInfo a, ItemInfo b) {
        // String.valueOf turns a null title into "null", so it sorts as that word instead of
        // throwing.
        int result = collator.compare(String.valueOf(a.title), String.valueOf(b.title));
        // Equal titles where either component is null stay tied, so a stable sort keeps their
        // input order.
        if (result == 0 && a.getComponentName() != null && b.getComponentName() != null) {
            result = a.getComponentName().compareTo(b.getComponentName());
        }
        return result;
    }
}
