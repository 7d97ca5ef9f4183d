/* Stand-in for the Cognito Identity Provider's GenericHandler. */
package com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers;

public interface GenericHandler {
    void onSuccess();

    void onFailure(Exception exception);
}
