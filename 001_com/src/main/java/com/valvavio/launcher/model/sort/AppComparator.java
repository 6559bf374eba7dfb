package com.valvavio.launcher.model.sort;

import android.content.Context;

import com.valvavio.launcher.model.render.LauncherItem;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders apps by label in the current locale, then by component.
 */
public class AppComparator implements Comparator<LauncherItem> {

    private final Collator collator;

    public AppComparator(Context context) {
        collator = Collator.getInstance(context.getResources().getConfiguration().getLocales().get(0));
    }

    @Override
    public int compare(LauncherItem a, LauncherItem b) {
        int result = collator.compare(a.getLabel().toString(), b.getLabel().toString());
        return result != 0 ? result : a.getComponent().compareTo(b.getComponent());
    }
}
