// Stand-in for Firebase Instance ID (com.google.firebase.iid), whose served versions need Google's
// servers for a token. The token is "token" of the file named by the system property "firebase"
// (stub.firebase.FirebaseStandIn), or null while there is none, as before Firebase issues one.
package com.google.firebase.iid;

import stub.firebase.FirebaseStandIn;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        try {
            // Never requests a token, unlike Firebase.
            return FirebaseStandIn.values().optString("token", null);
        } catch (Exception e) {
            return null;
        }
    }
}
