/*
 * Plugin widget contract: the host attaches it, drives its lifecycle, takes its view from
 * getRootView and refreshes it through updateWidget.
 */
package com.android.launcher3.plugin.policy;

import android.content.Context;
import android.view.View;

public interface IWidgetProvider extends IProxy {
	// common life method
	void performCreateInternal();
	void performResumeInternal();
	void performPauseInternal();
	void performDestroyInternal();
	View getRootView();
	void attach(Context apkContext, Object host, Object extraInfo);
	void updateWidget();
}
