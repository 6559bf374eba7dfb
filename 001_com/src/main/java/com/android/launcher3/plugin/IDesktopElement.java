/*
 * Declares two operations: removing views through callbacks, and creating an ItemInfo from a
 * context.
 */
package com.android.launcher3.plugin;

import android.content.Context;

import com.valvavio.launcher.model.ItemInfo;

public interface IDesktopElement {
	void removeViewsOnDestop(Context context, PluginManager.RemoveOrAddWidgetsCallbacks callbacks);

	ItemInfo createItemInfo(Context context);
}
