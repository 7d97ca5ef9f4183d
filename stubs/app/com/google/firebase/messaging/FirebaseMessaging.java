/* Stand-in for Firebase's FirebaseMessaging. */
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Only stores the flag; Firebase also persists it and, when true, starts fetching a token.
     */
    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }
}
