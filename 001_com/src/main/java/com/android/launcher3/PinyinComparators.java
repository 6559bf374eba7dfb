/*
 * A string comparator sorting by the simplified Chinese collator.
 */
package com.android.launcher3;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/** Orders Chinese sections by their pinyin. */
public final class PinyinComparators {

    private PinyinComparators() {}

    @SuppressWarnings("unchecked")
    public static Comparator<String> pinyinOrder() {
        // The double cast views the Object collator as a String comparator.
        return (Comparator<String>) (Comparator<?>) Collator.getInstance(Locale.SIMPLIFIED_CHINESE);
    }
}
