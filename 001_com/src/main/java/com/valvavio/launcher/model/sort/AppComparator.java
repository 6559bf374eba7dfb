/*
 * Orders LauncherItems by label with a collator for the device's first locale, then by
 * ComponentName when labels tie. Because the type is raw, anything other than a LauncherItem
 * throws ClassCastException.
 */
package com.valvavio.launcher.model.sort;

import android.content.Context;

import com.valvavio.launcher.model.render.LauncherItem;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders apps by label in the current locale, then by component.
 */
@SuppressWarnings("rawtypes")
public class AppComparator implements Comparator {

    protected final Collator collator;

    public AppComparator(Context context) {
        // The locale is fixed when the comparator is built, so a later locale change needs a new
        // comparator.
        collator = Collator.getInstance(context.getResources().getConfiguration().getLocales().get(0));
    }

    @Override
    public int compare(Object o1, Object o2) {
        LauncherItem a = (LauncherItem) o1;
        LauncherItem b = (LauncherItem) o2;
        int result = collator.compare(a.getLabel().toString(), b.getLabel().toString());
        // Two apps both labelled "Mail" fall back to ComponentName order: package names first,
        // then class names.
        return result != 0 ? result : a.getComponent().compareTo(b.getComponent());
    }
}
