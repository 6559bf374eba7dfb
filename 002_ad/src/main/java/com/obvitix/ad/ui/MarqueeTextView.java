/*
 * A TextView that always reports itself focused, whatever its real focus state, so behaviour that
 * depends on focus, such as marquee scrolling, keeps running.
 */
package com.obvitix.ad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Always report focus so the marquee keeps scrolling
	@Override
	public boolean isFocused() {
		return true;
	}
}
