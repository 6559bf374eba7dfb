/*
 * Mutable holder for one suggested or searched contact: an id, display name, phone number, icon
 * and launch intent. Every field has a plain getter and setter with no checks, so any value may be
 * null or zero until a setter runs.
 */
package com.android.launcher3.zeroscreen;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Simple contact info for suggestion
 */
public class ContactInfo {
    long id;
    String name;
    String phoneNumber;
    Drawable icon;
    Intent intent;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
