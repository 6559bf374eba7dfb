/*
 * Callback for the outcome of storing a registration reply.
 */
package com.android.launcher3.upgrade;

interface UpdateInfoCallback{
    void updateInfoSuccess();
    void updateInfoFail();
}
