/* Stand-in for Firebase's InstanceIdResult (the push service can't be reached here). */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
