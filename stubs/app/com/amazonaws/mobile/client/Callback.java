/* Stand-in for the AWS Mobile Client's Callback (the sign-in service can't be reached here). */
package com.amazonaws.mobile.client;

public interface Callback<R> {
    void onResult(R result);

    void onError(Exception e);
}
