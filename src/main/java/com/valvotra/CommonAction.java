package com.valvotra;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's three starting screens as a new task, so back does not return to the screen
 * that opened them.
 */
public class CommonAction {

    public static void openMain(Context context) {
        open(context, MainActivity.class);
    }

    public static void openPairing(Context context) {
        open(context, PairingActivity.class);
    }

    public static void openSignIn(Context context) {
        open(context, SignInActivity.class);
    }

    private static void open(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
