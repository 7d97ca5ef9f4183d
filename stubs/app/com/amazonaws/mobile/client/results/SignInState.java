/* Stand-in for the AWS Mobile Client's SignInState. */
package com.amazonaws.mobile.client.results;

public enum SignInState {
    SMS_MFA,
    NEW_PASSWORD_REQUIRED, DONE
}
