/* Stand-in for the Cognito Identity Provider's UserNotConfirmedException. */
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class UserNotConfirmedException extends AmazonServiceException {
    public UserNotConfirmedException(String message) {
        super(message);
    }
}
