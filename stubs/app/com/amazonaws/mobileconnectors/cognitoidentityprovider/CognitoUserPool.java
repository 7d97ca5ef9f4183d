/* Stand-in for the Cognito Identity Provider's CognitoUserPool: its current user is the one signed in. */
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;

public class CognitoUserPool {

    public CognitoUserPool(Context context, AWSConfiguration awsConfiguration) {
    }

    public CognitoUser getCurrentUser() {
        return new CognitoUser();
    }
}
