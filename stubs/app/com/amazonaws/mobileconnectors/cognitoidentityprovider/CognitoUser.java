/* Stand-in for the Cognito Identity Provider's CognitoUser. */
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;

public class CognitoUser {

    /** Ends the user's session, on a background thread as the SDK does. */
    public void globalSignOutInBackground(final GenericHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AWSMobileClient.getInstance().signOut();
                handler.onSuccess();
            }
        }).start();
    }
}
