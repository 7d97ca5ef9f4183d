/* Stand-in for the AWS Mobile Client's ForgotPasswordState. */
package com.amazonaws.mobile.client.results;

public enum ForgotPasswordState {
    CONFIRMATION_CODE, DONE
}
