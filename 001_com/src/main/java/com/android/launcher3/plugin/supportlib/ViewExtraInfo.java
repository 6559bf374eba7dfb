/*
 * Holds a view's id, size, category and extra bundle, filled by setters and read back through
 * ExtraInfo. Every field starts null, and arrays and bundles are kept by reference, not copied.
 */
package com.android.launcher3.plugin.supportlib;

import android.os.Bundle;

public class ViewExtraInfo implements ExtraInfo {

    protected String mId;

    protected int[] mSize;

    protected String mCategory;

    protected Bundle mBundle;

    public void setViewId(String id) {
        this.mId = id;
    }

    public void setSize(int[] size) {
        this.mSize = size;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    @Override
    public String getCategory() {
        return this.mCategory;
    }


    @Override
    public int[] getSize() {
        return this.mSize;
    }

    @Override
    public String getId() {
        return this.mId;
    }

    public void setBundle(Bundle bundle) {
        this.mBundle = bundle;
    }

    @Override
    public Bundle getBundleFromLauncher(Bundle bundle) {
        return this.mBundle;
    }
}
