/*
 * Stand-in for the sign-in service (a Cognito user pool), which can't be reached here. It keeps the
 * accounts, their passwords and attributes in memory. What the service would mail (a confirmation
 * link, a reset code) is appended to <valvotra.mail>/<email>.txt, where a run reads it as a user
 * reads mail; the link points at the backend stand-in, whose /confirm confirms the account.
 */
package com.valvotra.stubs;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserPool {

    private static class Account {
        String password;
        boolean confirmed;
        String confirmCode;
        String resetCode;
        final Map<String, String> attributes = new HashMap<>();
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /**
     * Codes made here never expire, unlike Cognito's, which lapse after a set time.
     */
    private static String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    /**
     * A missing user, and every wrong password or code below, is a bare AmazonServiceException
     * here, where Cognito throws specific subclasses such as UserNotFoundException,
     * UsernameExistsException, NotAuthorizedException or CodeMismatchException; only an
     * unconfirmed sign-in gets its own type.
     */
    private static Account find(String username) {
        Account account = username == null ? null : accounts.get(username);
        if (account == null) {
            throw new AmazonServiceException("User does not exist.");
        }
        return account;
    }

    /**
     * No password policy is checked here; a Cognito pool rejects a password that breaks its policy
     * with InvalidPasswordException.
     */
    public static synchronized void signUp(String username, String password, Map<String, String> attributes) {
        if (accounts.containsKey(username)) {
            throw new AmazonServiceException("An account with the given email already exists.");
        }
        Account account = new Account();
        account.password = password;
        account.attributes.putAll(attributes);
        account.attributes.put("sub", UUID.randomUUID().toString());
        account.attributes.put("email_verified", "false");
        accounts.put(username, account);
        sendConfirmation(username);
    }

    public static synchronized void sendConfirmation(String username) {
        Account account = find(username);
        account.confirmCode = code();
        mail(username, "Confirm your account: " + link("/confirm?user=" + encode(username) + "&code=" + account.confirmCode));
    }

    /** Follows a confirmation link; true when the code is the one mailed last. */
    public static synchronized boolean confirm(String username, String code) {
        Account account = accounts.get(username);
        if (account == null || account.confirmCode == null || !account.confirmCode.equals(code)) {
            return false;
        }
        account.confirmed = true;
        account.attributes.put("email_verified", "true");
        return true;
    }

    public static synchronized void signIn(String username, String password) {
        Account account = find(username);
        if (!account.password.equals(password)) {
            throw new AmazonServiceException("Incorrect username or password.");
        }
        if (!account.confirmed) {
            throw new UserNotConfirmedException("User is not confirmed.");
        }
    }

    public static synchronized void forgotPassword(String username) {
        Account account = find(username);
        account.resetCode = code();
        mail(username, "Your password reset code is " + account.resetCode);
    }

    public static synchronized void confirmForgotPassword(String username, String code, String newPassword) {
        Account account = find(username);
        if (account.resetCode == null || !account.resetCode.equals(code)) {
            throw new AmazonServiceException("Invalid verification code provided, please try again.");
        }
        account.resetCode = null;
        account.password = newPassword;
    }

    public static synchronized void changePassword(String username, String oldPassword, String newPassword) {
        Account account = find(username);
        if (!account.password.equals(oldPassword)) {
            throw new AmazonServiceException("Incorrect username or password.");
        }
        account.password = newPassword;
    }

    public static synchronized Map<String, String> getAttributes(String username) {
        return new HashMap<>(find(username).attributes);
    }

    public static synchronized void updateAttributes(String username, Map<String, String> attributes) {
        find(username).attributes.putAll(attributes);
    }

    public static synchronized void delete(String username) {
        accounts.remove(username);
    }

    private static String link(String path) {
        return System.getProperty("valvotra.backend", "https://auth.example") + path;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void mail(String to, String text) {
        File dir = new File(System.getProperty("valvotra.mail", System.getProperty("java.io.tmpdir") + "/valvotra-mail"));
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, to + ".txt"), true)) {
            out.write(text + "\n");
        } catch (IOException e) {
            throw new AmazonServiceException("Could not send the email.", e);
        }
    }
}
