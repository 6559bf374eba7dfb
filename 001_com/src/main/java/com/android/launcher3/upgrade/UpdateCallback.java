/*
 * Single success hook for the upgrade request; InfoHelper implements it to start the download
 * service.
 */
package com.android.launcher3.upgrade;

interface UpdateCallback {
    void updateSucess();
}
