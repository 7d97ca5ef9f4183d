/*
 * Stand-in for the AWS Mobile Client: the sign-in service can't be reached here, so every call works
 * on the accounts of com.valvotra.stubs.UserPool. Callbacks come on a background thread, as the
 * SDK's do.
 */
package com.amazonaws.mobile.client;

import com.amazonaws.mobile.client.results.ForgotPasswordResult;
import com.amazonaws.mobile.client.results.ForgotPasswordState;
import com.amazonaws.mobile.client.results.SignInResult;
import com.amazonaws.mobile.client.results.SignInState;
import com.amazonaws.mobile.client.results.SignUpResult;
import com.amazonaws.mobile.client.results.UserCodeDeliveryDetails;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.valvotra.stubs.UserPool;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AWSMobileClient {

    private interface Call<R> {
        R run() throws Exception;
    }

    private static AWSMobileClient instance;
    private volatile String username;
    private volatile String resettingUsername;

    public static synchronized AWSMobileClient getInstance() {
        if (instance == null) {
            instance = new AWSMobileClient();
        }
        return instance;
    }

    private <R> void async(final Call<R> call, final Callback<R> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // As in the SDK, what the result's handler throws goes to onError too.
                try {
                    callback.onResult(call.run());
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        }).start();
    }

    public void signIn(final String username, final String password, Map<String, String> validationData,
                       Callback<SignInResult> callback) {
        async(new Call<SignInResult>() {
            public SignInResult run() {
                UserPool.signIn(username, password);
                AWSMobileClient.this.username = username;
                // Every successful sign-in ends in DONE here, and validationData is ignored; the
                // SDK can also answer with states such as SMS_MFA or NEW_PASSWORD_REQUIRED.
                return new SignInResult(SignInState.DONE);
            }
        }, callback);
    }

    public void signUp(final String username, final String password, final Map<String, String> userAttributes,
                       Map<String, String> validationData, Callback<SignUpResult> callback) {
        async(new Call<SignUpResult>() {
            public SignUpResult run() {
                UserPool.signUp(username, password, userAttributes);
                // The result always says unconfirmed and names the username as the email
                // destination, where the SDK reports the destination the service gives.
                return new SignUpResult(false, new UserCodeDeliveryDetails(username, "EMAIL", "email"));
            }
        }, callback);
    }

    public void resendSignUp(final String username, Callback<SignUpResult> callback) {
        async(new Call<SignUpResult>() {
            public SignUpResult run() {
                UserPool.sendConfirmation(username);
                return new SignUpResult(false, new UserCodeDeliveryDetails(username, "EMAIL", "email"));
            }
        }, callback);
    }

    public void forgotPassword(final String username, Callback<ForgotPasswordResult> callback) {
        async(new Call<ForgotPasswordResult>() {
            public ForgotPasswordResult run() {
                UserPool.forgotPassword(username);
                resettingUsername = username;
                return new ForgotPasswordResult(ForgotPasswordState.CONFIRMATION_CODE);
            }
        }, callback);
    }

    public void confirmForgotPassword(final String newPassword, final String code, Callback<ForgotPasswordResult> callback) {
        async(new Call<ForgotPasswordResult>() {
            public ForgotPasswordResult run() {
                UserPool.confirmForgotPassword(resettingUsername, code, newPassword);
                return new ForgotPasswordResult(ForgotPasswordState.DONE);
            }
        }, callback);
    }

    public Map<String, String> getUserAttributes() throws Exception {
        if (username == null) {
            throw new Exception("No user is signed in.");
        }
        return UserPool.getAttributes(username);
    }

    public void getUserAttributes(Callback<Map<String, String>> callback) {
        async(new Call<Map<String, String>>() {
            public Map<String, String> run() throws Exception {
                return getUserAttributes();
            }
        }, callback);
    }

    public void updateUserAttributes(final Map<String, String> userAttributes, Callback<List<UserCodeDeliveryDetails>> callback) {
        async(new Call<List<UserCodeDeliveryDetails>>() {
            public List<UserCodeDeliveryDetails> run() {
                UserPool.updateAttributes(username, userAttributes);
                return new ArrayList<>();
            }
        }, callback);
    }

    public void changePassword(final String oldPassword, final String newPassword, Callback<Void> callback) {
        async(new Call<Void>() {
            public Void run() {
                UserPool.changePassword(username, oldPassword, newPassword);
                return null;
            }
        }, callback);
    }

    public boolean isSignedIn() {
        return username != null;
    }

    public String getUsername() {
        return username;
    }

    public AWSConfiguration getConfiguration() {
        // Gives a new, empty configuration on each call, unlike the SDK, which returns the
        // configuration it was initialized with.
        return new AWSConfiguration(new JSONObject());
    }

    public void signOut() {
        username = null;
    }

    public void signOut(SignOutOptions signOutOptions) {
        // The options are ignored, so a global sign-out acts like a local one; the SDK signs the
        // user out on all devices when signOutGlobally is set.
        signOut();
    }
}
