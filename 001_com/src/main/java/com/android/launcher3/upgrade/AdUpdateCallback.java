/*
 * Callback pair reporting whether an operation-point sync request succeeded or failed.
 */
package com.android.launcher3.upgrade;

interface AdUpdateCallback {
	void adUpdateSucess();
	void adUpdateFail();
}
