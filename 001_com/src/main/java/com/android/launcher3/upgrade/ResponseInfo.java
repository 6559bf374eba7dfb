/*
 * Common base type returned by parseResponseJson, so each request class can declare its own
 * response fields.
 */
package com.android.launcher3.upgrade;

abstract class ResponseInfo {
}
