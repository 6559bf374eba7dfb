/*
 * Outcome hooks for registration: success after the new uid is stored, failure on a network error.
 */
package com.android.launcher3.upgrade;

interface RegisterCallback {
    void registerSucess();
    void registerFail();
}
