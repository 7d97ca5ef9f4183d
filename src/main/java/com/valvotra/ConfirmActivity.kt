/*
 * Lets a user who has signed up but not yet confirmed either request the confirmation email again
 * or sign in with the name and password carried in the launching intent. AWSMobileClient reports
 * sign-in results through callbacks. A DONE result reads the user attributes to pick the pairing
 * or main screen. Other states and errors store a message in signInStatusText and show the shared
 * TextDialogFragment under a tag. The inner receiver is registered in onResume and unregistered in
 * onStop, and it copies signInStatusText into that dialog when a local broadcast arrives whose
 * action equals one of those tags.
 */
package com.valvotra

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amazonaws.AmazonServiceException
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.SignInResult
import com.amazonaws.mobile.client.results.SignInState
import com.amazonaws.mobile.client.results.SignUpResult
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException
import com.valvotra.dialog.TextDialogFragment

class ConfirmActivity : AppCompatActivity() {
    private val TAG = ConfirmActivity::class.java.simpleName
    /**
     * Both credentials come from the USER_NAME and USER_PW extras and stay null if an extra is
     * absent; every sign-in attempt passes them on unchanged.
     */
    private var userPW: String? = null
    private var userName: String? = null
    /**
     * Set immediately before each dialog show call, so the receiver reads the text of the most
     * recent outcome.
     */
    var signInStatusText: String? = null
    /**
     * A single dialog instance is reused for every sign-in outcome; only the tag passed to show
     * differs between cases.
     */
    var tDialog: TextDialogFragment? = null
    var localBroadCastReceiver: LocalBroadCastReceiver? = null
    var context: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_confirm)

        context = this
        userName = intent.getStringExtra("USER_NAME")
        userPW = intent.getStringExtra("USER_PW")
        tDialog = TextDialogFragment()
        // Created here and registered in onResume, so onResume needs onCreate to have run first or
        // the non-null assertions there throw.
        localBroadCastReceiver = LocalBroadCastReceiver()

        findViewById<Button>(R.id.ca_resend_btn).setOnClickListener{
            resendEmail()
        }

        findViewById<Button>(R.id.ca_sign_btn).setOnClickListener {
            signIn(userName, userPW)
        }

        findViewById<ImageButton>(R.id.ca_nav_btn).setOnClickListener{
            val intent = Intent(applicationContext, SignInActivity::class.java)
            // With CLEAR_TOP, if SignInActivity is already in the task, the activities above it,
            // this one included, are finished and it comes back to the top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }

    fun resendEmail() {
        // The callbacks post their toasts through runOnUiThread, so the toast is shown on the main
        // thread whichever thread the result arrives on.
        AWSMobileClient.getInstance().resendSignUp(userName, object : Callback<SignUpResult> {
            override fun onResult(result: SignUpResult) {
                runOnUiThread {
                    Toast.makeText(
                        applicationContext,
                        userName + " : Re-sent confirmation email",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun onError(e: Exception) {
                runOnUiThread {
                    Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    private fun signIn(usernm: String?, mpw: String?) {
        AWSMobileClient.getInstance().signIn(usernm, mpw, null, object : Callback<SignInResult> {
            override fun onResult(signInResult: SignInResult) {
                when (signInResult.signInState) {
                    SignInState.DONE -> {
                        try{
                            // read the user attributes and open pairing or main
                            var client: AWSMobileClient = AWSMobileClient.getInstance()
                            var userAttribute: Map<String, String> = client.userAttributes
                            // Kotlin's nullable equals returns false for a missing attribute, so
                            // only the exact string "false" stops here, with no navigation and no
                            // dialog; "true" or no attribute at all goes on to the UDID check.
                            if (userAttribute["email_verified"].equals("false")) {
                                return
                            }else{
                                // A missing VALVOTRA_UDID_S attribute opens pairing; any value, even
                                // an empty one, opens main.
                                if(userAttribute["custom:VALVOTRA_UDID_S"] == null){
                                    CommonAction.openPairing(context)
                                }else{
                                    CommonAction.openMain(context)
                                }
                            }
                        }catch(e: Exception){
                            // A failure while reading attributes or opening the next screen signs
                            // the user out instead of leaving the session signed in.
                            e.printStackTrace()
                            AWSMobileClient.getInstance().signOut()
                            return
                        }

                        return
                    }
                    // MFA and new-password states get only an informational dialog; no code step
                    // is requested or submitted here.
                    SignInState.SMS_MFA -> runOnUiThread {
                        signInStatusText = "Need to SMS_SFA"
                        tDialog?.show(supportFragmentManager, "SIGN_IN_SMS")
                    }
                    SignInState.NEW_PASSWORD_REQUIRED -> runOnUiThread {
                        signInStatusText = "Need to new password"
                        tDialog?.show(supportFragmentManager, "SIGN_IN_NEWPW")
                    }
                    else -> runOnUiThread {
                        // Any remaining state shows its enum name as the dialog text.
                        signInStatusText = signInResult.signInState.toString()
                        tDialog?.show(supportFragmentManager, "SIGN_IN_DEFAULT")
                    }
                }
            }

            override fun onError(e: Exception) {
                runOnUiThread {
                    // This check comes before AmazonServiceException because
                    // UserNotConfirmedException is a subclass of it and would otherwise show the
                    // raw service message. Exceptions of any other type show themselves.
                    if (e is UserNotConfirmedException) {
                        signInStatusText = "You need to confirm"
                        tDialog?.show(supportFragmentManager, "SIGN_IN_ERROR")
                        return@runOnUiThread
                    }

                    if (e is AmazonServiceException) {
                        signInStatusText = e.errorMessage
                        tDialog?.show(supportFragmentManager, "SIGN_IN_ERROR")
                        return@runOnUiThread
                    }
                    signInStatusText = e.toString()
                    tDialog?.show(supportFragmentManager, "SIGN_IN_ERROR")
                }
            }
        })
    }

    inner class LocalBroadCastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts without an action are ignored, as are actions outside the four tags; all
            // four tags fill the dialog in the same way.
            if (intent.action == null) {
                return
            }

            if (intent.action == "SIGN_IN_SMS") {
                // The non-null assertion throws if no message has been stored yet.
                tDialog?.setBody(signInStatusText!!)
                tDialog?.setPositiveButton(getString(R.string.confirm))
            } else if (intent.action == "SIGN_IN_ERROR") {
                tDialog?.setBody(signInStatusText!!)
                tDialog?.setPositiveButton(getString(R.string.confirm))
            } else if (intent.action == "SIGN_IN_NEWPW") {
                tDialog?.setBody(signInStatusText!!)
                tDialog?.setPositiveButton(getString(R.string.confirm))
            } else if (intent.action == "SIGN_IN_DEFAULT") {
                tDialog?.setBody(signInStatusText!!)
                tDialog?.setPositiveButton(getString(R.string.confirm))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val lbm = LocalBroadcastManager.getInstance(this)
        // Each action gets its own filter registration for the same receiver.
        lbm.registerReceiver(localBroadCastReceiver!!, IntentFilter("SIGN_IN_SMS"))
        lbm.registerReceiver(localBroadCastReceiver!!, IntentFilter("SIGN_IN_ERROR"))
        lbm.registerReceiver(localBroadCastReceiver!!, IntentFilter("SIGN_IN_NEWPW"))
        lbm.registerReceiver(localBroadCastReceiver!!, IntentFilter("SIGN_IN_DEFAULT"))
    }

    override fun onStop() {
        super.onStop()
        if (localBroadCastReceiver != null) {
            val lbm = LocalBroadcastManager.getInstance(this)
            // A single unregister call removes all four filter registrations of this receiver.
            lbm.unregisterReceiver(localBroadCastReceiver!!)
        }
    }
}
