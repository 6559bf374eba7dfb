/*
 * Tab label that offers each key press and release to FocusHelper.handleTabKeyEvent first, and
 * falls back to the standard TextView key handling only when that helper reports the event as
 * unhandled.
 */
package com.obvitix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

/**
 * A view that shows a tab and can be focused.
 */
public class AccessibleTabView extends TextView {
	public AccessibleTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return FocusHelper.handleTabKeyEvent(this, keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return FocusHelper.handleTabKeyEvent(this, keyCode, event) || super.onKeyUp(keyCode, event);
	}
}
