/*
 * Holds a widget's id, size, category and extra bundle for the ExtraInfo getters. Setters store
 * values by reference without copying, and any field not set stays null except the size.
 */
package com.android.launcher3.plugin.supportlib;

import android.os.Bundle;

/**
 * 描述 控件的额外数据
 */
public class WidgetExtraInfo implements ExtraInfo {

    protected String mWidgetId;

    protected int[] mSize;

    protected String mCategory;

    protected Bundle mBundle;
    public WidgetExtraInfo() {
        // Chains to the array constructor with null, then replaces the size with a new two-element
        // array, so the no-argument form always starts at 1 by 1.
        this((int[]) null);
        mSize = new int[2];
        //填充默认数据
        mSize[0] = 1;
        mSize[1] = 1;
    }

    public WidgetExtraInfo(int[] size) {
        // Stores the given array as is, so a null argument leaves getSize returning null.
        this.mSize = size;
    }

    public void setWidgetId(String id) {
        this.mWidgetId = id;
    }
    
    public void setSize(int[] size) {
        this.mSize = size;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }


    @Override
    public String getId() {
        return this.mWidgetId;
    }

    public void setBundle(Bundle bundle) {
        this.mBundle = bundle;
    }

    @Override
    public Bundle getBundleFromLauncher(Bundle bundle) {
        return this.mBundle;
    }

    @Override
    public int[] getSize() {
        return mSize;
    }

    @Override
    public String getCategory() {
        return this.mCategory;
    }
}
