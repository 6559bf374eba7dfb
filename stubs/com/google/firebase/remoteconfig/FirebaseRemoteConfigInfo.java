// Stand-in for Firebase Remote Config's fetch state (firebase-config, which no registry serves).
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    long getFetchTimeMillis();

    int getLastFetchStatus();
}
