/*
 * Button taps feed signIn, whose callback either continues through openNext or reports a state
 * with showStatus. showStatus stores the text in signInStatusText and shows the one shared dialog
 * under a tag. The receiver, registered for those tags as actions, copies the stored text into the
 * dialog, so the text must be set before the dialog is shown. openNext also runs straight from
 * onCreate when the saved session can be reused.
 */
package com.valvotra

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amazonaws.AmazonServiceException
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.SignInResult
import com.amazonaws.mobile.client.results.SignInState
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException
import com.valvotra.dialog.TextDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Signs the user in with email and password, then opens pairing when the account has no station
 * yet, or main. With SETTING_LOGIN on and an account still signed in, it goes straight on.
 */
class SignInActivity : AppCompatActivity() {
    /**
     * Null until a status is shown, in which case the receiver writes an empty body.
     */
    var signInStatusText: String? = null
    var tDialog: TextDialogFragment? = null
    var localBroadCastReceiver: LocalBroadCastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        tDialog = TextDialogFragment()
        localBroadCastReceiver = LocalBroadCastReceiver()

        findViewById<Button>(R.id.si_sign_btn).setOnClickListener {
            signIn(findViewById<EditText>(R.id.si_email_et).text.toString(),
                findViewById<EditText>(R.id.si_pw_et).text.toString())
        }
        findViewById<TextView>(R.id.si_signup_tv).setOnClickListener {
            startActivity(Intent(this, SignUpActivity::class.java))
        }
        findViewById<TextView>(R.id.si_forgot_tv).setOnClickListener {
            startActivity(Intent(this, ForgotPWActivity::class.java))
        }

        // Both must hold: with SETTING_LOGIN off, or with no live session, the form stays on
        // screen.
        if (PreferenceManager.getBoolean(this, "SETTING_LOGIN") && AWSMobileClient.getInstance().isSignedIn) {
            openNext()
        }
    }

    private fun signIn(email: String, pw: String) {
        AWSMobileClient.getInstance().signIn(email, pw, null, object : Callback<SignInResult> {
            override fun onResult(signInResult: SignInResult) {
                // Every state other than DONE gets a tag that is one of the four actions
                // registered in onResume.
                when (signInResult.signInState) {
                    SignInState.DONE -> openNext()
                    SignInState.SMS_MFA -> showStatus("Need to SMS_SFA", "SIGN_IN_SMS")
                    SignInState.NEW_PASSWORD_REQUIRED -> showStatus("Need to new password", "SIGN_IN_NEWPW")
                    else -> showStatus(signInResult.signInState.toString(), "SIGN_IN_DEFAULT")
                }
            }

            override fun onError(e: Exception) {
                // UserNotConfirmedException is an AmazonServiceException, so it is checked first.
                if (e is UserNotConfirmedException) {
                    showStatus("You need to confirm", "SIGN_IN_ERROR")
                } else if (e is AmazonServiceException) {
                    // The service's own text, for example "Incorrect username or password." for a
                    // wrong password.
                    showStatus(e.errorMessage, "SIGN_IN_ERROR")
                }
            }
        })
    }

    private fun showStatus(text: String, tag: String) {
        // The callback may run off the main thread, and the fragment manager and dialog must be
        // used on it.
        runOnUiThread {
            signInStatusText = text
            tDialog?.show(supportFragmentManager, tag)
        }
    }

    /** Reads the account's attributes and opens pairing or main, as ConfirmActivity does. */
    private fun openNext() {
        // userAttributes is a blocking network call, so it runs on the IO dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val userAttribute = AWSMobileClient.getInstance().userAttributes
                // Attribute values are strings: only the text "false" stops here, and a missing
                // key does not.
                if (userAttribute["email_verified"] == "false") {
                    return@launch
                }
                // An account with no station id goes to pairing. CommonAction clears the task, so
                // back does not return to sign-in.
                if (userAttribute["custom:VALVOTRA_UDID_S"] == null) {
                    CommonAction.openPairing(this@SignInActivity)
                } else {
                    CommonAction.openMain(this@SignInActivity)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Signing out makes isSignedIn false, so the next start shows the form rather than
                // trying this again.
                AWSMobileClient.getInstance().signOut()
            }
        }
    }

    /** Fills the shared dialog with the sign-in status once it is shown under one of the tags. */
    inner class LocalBroadCastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            tDialog?.setBody(signInStatusText ?: "")
            tDialog?.setPositiveButton(getString(R.string.confirm))
        }
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter()
        for (action in arrayOf("SIGN_IN_SMS", "SIGN_IN_ERROR", "SIGN_IN_NEWPW", "SIGN_IN_DEFAULT")) {
            filter.addAction(action)
        }
        // onCreate has already created the receiver, so the !! holds here.
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadCastReceiver!!, filter)
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadCastReceiver!!)
    }
}
