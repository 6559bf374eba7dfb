/*
 * Pairs a ComponentName with an IconRequest for use as a map key. Both must be non-null, and
 * equality compares both fields. toStorageString writes the flattened component, a '#', and the
 * serial number UserCompat reports for the request.
 */
package com.valvavio.launcher.model.external;

import android.content.ComponentName;
import android.content.Context;

import com.valvavio.launcher.model.render.IconRequest;
import com.valvavio.launcher.model.render.UserCompat;

import java.util.Arrays;

public class ComponentKey {
    public final ComponentName component;
    public final IconRequest user;
    private final int hash;


    public ComponentKey(ComponentName componentName, IconRequest user) {
        assert componentName != null;
        assert user != null;
        this.component = componentName;
        this.user = user;
        // Computed once, since both fields are final. It covers exactly the fields equals
        // compares, so equal keys share a hash.
        this.hash = Arrays.hashCode(new Object[]{this.component, this.user});
    }

    public String toStorageString(Context context) {
        return this.component.flattenToString() + "#" + UserCompat.create(context).getSerialNumber(this.user);
    }


    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public boolean equals(Object obj) {
        ComponentKey other = (ComponentKey) obj;
        return other.component.equals(this.component) && other.user.equals(this.user);
    }
}
