package com.valvavio.launcher.network;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the network status that the ad configuration hands on: which networks the launcher may
 * use, by name.
 */
public final class NetworkClient {

    private static final NetworkClient INSTANCE = new NetworkClient();

    private Map<String, String> networkStatus = Collections.emptyMap();

    private NetworkClient() {}

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    public synchronized void setNetworkStatus(Map<String, String> status) {
        // Stores a copy, so later changes to the caller's map don't show here; null becomes the
        // empty map.
        networkStatus = status == null ? Collections.<String, String>emptyMap() : new HashMap<>(status);
    }

    public synchronized Map<String, String> getNetworkStatus() {
        // Hands out the stored map itself, not a copy: the empty one can't be changed, a set one
        // can, by every caller.
        return networkStatus;
    }
}
