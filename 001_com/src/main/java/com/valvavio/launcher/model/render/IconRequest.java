package com.valvavio.launcher.model.render;

import android.os.Process;
import android.os.UserHandle;

/**
 * The user (profile) for which an app or icon is asked; two requests are equal when they name the
 * same user.
 */
public class IconRequest {

    private final UserHandle user;

    /**
     * user is never null: from() turns null into a null request, and current() uses the process's
     * own handle.
     */
    private IconRequest(UserHandle user) {
        this.user = user;
    }

    public static IconRequest from(UserHandle user) {
        return user == null ? null : new IconRequest(user);
    }

    /** The user this process runs as. */
    public static IconRequest current() {
        // Returns a new object on every call, so compare requests with equals, not ==.
        return new IconRequest(Process.myUserHandle());
    }

    public static IconRequest getDefault() {
        return current();
    }

    public UserHandle getUserHandle() {
        return user;
    }

    @Override
    public boolean equals(Object o) {
        // hashCode follows the same user, so requests work as map keys.
        return o instanceof IconRequest && user.equals(((IconRequest) o).user);
    }

    @Override
    public int hashCode() {
        return user.hashCode();
    }

    @Override
    public String toString() {
        return user.toString();
    }
}
