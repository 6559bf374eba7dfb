/*
 * Contract a plugin activity object exposes to the host: attach supplies the base context, hosting
 * Activity and extra info, then the host forwards lifecycle, state-saving, configuration and
 * result callbacks.
 */
package com.android.launcher3.plugin.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IDefaultActivity extends IProxy {
	void performCreateInternal(Bundle savedInstanceState);
	void performStartInternal();
	void performDestroyInternal();
	void onSaveInstanceState(Bundle outState);
	void performResumeInternal();
	void performPauseInternal();
	void performStopInternal();

	void attach(Context base, Activity activity,
                        Object extraInfo);
	void onConfigurationChanged(
            Configuration newConfig);
	void onActivityResult(int requestCode, int resultCode,Intent data);
}
