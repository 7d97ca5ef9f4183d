/*
 * Covers the account screens under Robolectric: sign-up with mail confirmation, the sign-up form's
 * rule toasts, sign-in errors in a dialog, staying signed in, password reset by mailed code, the
 * privacy policy page and log-out. fillSignUp fills the form, its parameters letting a test break
 * one rule at a time, and signInOn signs in. Mails are read back through mail and links followed
 * through followLink. User pool attributes and started activities show where each flow lands.
 */
package com.valvotra

import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.amazonaws.mobile.client.AWSMobileClient
import com.valvotra.stubs.UserPool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SignInTest : AppHarness() {

    /**
     * Fills every sign-up field validly by default; password, first name and whether a country is
     * chosen can be overridden to break one rule.
     */
    private fun fillSignUp(activity: SignUpActivity, password: String = "Secret1!", first: String = "Ada", country: Boolean = true) {
        activity.type(R.id.su_fname_et, first)
        activity.type(R.id.su_lname_et, "Lee")
        activity.findViewById<android.widget.EditText>(R.id.su_email_et).apply { requestFocus(); setText("ada@example.com") }
        activity.findViewById<android.widget.EditText>(R.id.su_pw_et).apply { requestFocus(); setText(password) }
        activity.type(R.id.su_repw_et, password)
        // The birth date is typed as eight digits, year then month then day; the sign-up test
        // expects it stored with dashes between the parts.
        activity.type(R.id.su_birth_et, "19900115")
        activity.click(R.id.su_female_btn)
        // Leaving the spinner untouched is how the noCountry case sends the form without a
        // country.
        if (country) activity.findViewById<android.widget.Spinner>(R.id.su_country_sp).setSelection(0)
        activity.click(R.id.su_term_container)
    }

    private fun signInOn(activity: SignInActivity, email: String, password: String) {
        activity.type(R.id.si_email_et, email)
        activity.type(R.id.si_pw_et, password)
        activity.click(R.id.si_sign_btn)
    }

    @Test
    fun newUserSignsUpConfirmsAndLandsOnPairing() {
        val signUp = start(SignUpActivity::class.java)
        fillSignUp(signUp)
        signUp.click(R.id.su_su_btn)
        // Sign-up leads to the confirm screen and mails a link containing /confirm?.
        val confirm = next(ConfirmActivity::class.java)
        assertTrue(mail("ada@example.com").contains("/confirm?"))
        confirm.click(R.id.ca_resend_btn)
        // Resend must add a second confirm line for the same address, counted over everything mail
        // returns.
        waitFor("a second mail") { mail("ada@example.com").lines().count { it.contains("/confirm?") } == 2 }
        // Following the link confirms the account; the sign button then leads to pairing, since no
        // station is set up in this test.
        followLink("ada@example.com")
        confirm.click(R.id.ca_sign_btn)
        next(PairingActivity::class.java)
        val attributes = UserPool.getAttributes("ada@example.com")
        // The female button and the typed birth date end up as custom attributes in the user pool.
        assertEquals("female", attributes["custom:USER_GENDER"])
        assertEquals("1990-01-15", attributes["custom:USER_BIRTHDAY"])
    }

    @Test
    fun signUpFormShowsTheFirstBrokenRule() {
        // Each case uses a freshly started screen so one case's input cannot leak into the next.
        val weak = start(SignUpActivity::class.java)
        // secret1! lacks an uppercase letter, so the uppercase rule's message is expected.
        fillSignUp(weak, password = "secret1!")
        weak.click(R.id.su_su_btn)
        assertEquals(app.getString(R.string.pw_need_uc), lastToast())
        val unnamed = start(SignUpActivity::class.java)
        // An empty first name gives the generic input_info message.
        fillSignUp(unnamed, first = "")
        unnamed.click(R.id.su_su_btn)
        assertEquals(app.getString(R.string.input_info), lastToast())
        val noDigit = start(SignUpActivity::class.java)
        // Secretpw! has an uppercase letter but no digit, giving the digit rule's message.
        fillSignUp(noDigit, password = "Secretpw!")
        noDigit.click(R.id.su_su_btn)
        assertEquals(app.getString(R.string.pw_need_nb), lastToast())
        val noCountry = start(SignUpActivity::class.java)
        fillSignUp(noCountry, country = false)
        // Clears the toasts shown so far, so the check reads only what this click produces.
        ShadowToast.reset()
        noCountry.click(R.id.su_su_btn)
        assertEquals(app.getString(R.string.input_info), lastToast())
        val emailEdited = start(SignUpActivity::class.java)
        fillSignUp(emailEdited)
        // The email is replaced after filling; sending then shows the email error text and starts
        // no activity.
        emailEdited.findViewById<android.widget.EditText>(R.id.su_email_et).apply { requestFocus(); setText("ada-at-example") }
        emailEdited.click(R.id.su_su_btn)
        assertTrue(emailEdited.findViewById<android.view.View>(R.id.su_emailer_tv).isShown)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun signInErrorsShowInTheDialog() {
        // Registers an account without confirming it, for the second half of the test.
        UserPool.signUp("new@example.com", "Secret1!", mapOf("email" to "new@example.com"))
        signedIn("ada@example.com")
        // An existing account is set up and signed out, so sign-in starts without a session.
        AWSMobileClient.getInstance().signOut()
        val activity = start(SignInActivity::class.java)
        // A wrong password for the existing account; the SIGN_IN_ERROR dialog must show the user
        // pool's error text.
        signInOn(activity, "ada@example.com", "Wrong1!!")
        waitFor("the error dialog") { activity.supportFragmentManager.findFragmentByTag("SIGN_IN_ERROR") != null }
        waitFor("its message") { dialogTexts(activity, "SIGN_IN_ERROR").contains("Incorrect username or password.") }
        val unconfirmed = start(SignInActivity::class.java)
        signInOn(unconfirmed, "new@example.com", "Secret1!")
        waitFor("the unconfirmed message") {
            unconfirmed.supportFragmentManager.findFragmentByTag("SIGN_IN_ERROR") != null &&
                dialogTexts(unconfirmed, "SIGN_IN_ERROR").contains("You need to confirm")
        }
        // Neither attempt leaves a session behind.
        assertFalse(AWSMobileClient.getInstance().isSignedIn)
    }

    @Test
    fun pairedAccountSignsInToMainAndStaysSignedIn() {
        paired()
        AWSMobileClient.getInstance().signOut()
        signInOn(start(SignInActivity::class.java), "ada@example.com", "Secret1!")
        next(MainActivity::class.java)
        // With SETTING_LOGIN true, starting sign-in again goes straight to main without typing
        // credentials.
        PreferenceManager.setBoolean(app, "SETTING_LOGIN", true)
        start(SignInActivity::class.java)
        next(MainActivity::class.java)
    }

    @Test
    fun forgottenPasswordIsResetWithTheMailedCode() {
        signedIn("ada@example.com")
        AWSMobileClient.getInstance().signOut()
        val activity = start(ForgotPWActivity::class.java)
        activity.type(R.id.fpa_email_et, "ada@example.com")
        activity.click(R.id.fpa_send_btn)
        waitFor("the code fields") { activity.findViewById<android.view.View>(R.id.fpa_code).isShown }
        // The code is the digits after "code is" in the mail; !! fails the test if no such text
        // arrived.
        val code = Regex("code is (\\d+)").find(mail("ada@example.com"))!!.groupValues[1]
        activity.type(R.id.fpa_code, code)
        // Newpass@ has no digit, so the reset is refused with the digit rule's message and the
        // screen stays open.
        activity.type(R.id.fpa_new_pw, "Newpass@")
        activity.type(R.id.fpa_new_pw_re, "Newpass@")
        activity.click(R.id.fpa_send_btn)
        assertEquals(app.getString(R.string.pw_need_nb), lastToast())
        activity.type(R.id.fpa_new_pw, "Newpass2@")
        activity.type(R.id.fpa_new_pw_re, "Newpass2@")
        activity.click(R.id.fpa_send_btn)
        // A valid new password closes the screen; signing in with it then lands on pairing, as the
        // account has no station.
        waitFor("the screen to close") { activity.isFinishing }
        signInOn(start(SignInActivity::class.java), "ada@example.com", "Newpass2@")
        next(PairingActivity::class.java)
    }

    @Test
    fun policyOpensFromSignUpWithTheLocalePolicy() {
        start(SignUpActivity::class.java).click(R.id.sa_policy_tv)
        val policy = next(PolicyActivity::class.java)
        val webView = policy.findViewById<WebView>(R.id.ppa_webview)
        waitFor("the policy") { shadowOf(webView).lastLoadData != null }
        // The policy HTML is loaded as base64 data, so it is decoded before its text is checked.
        val html = String(android.util.Base64.decode(shadowOf(webView).lastLoadData.data, android.util.Base64.DEFAULT))
        assertTrue(html.contains("Privacy policy"))
    }

    @Test
    fun logOutFromTheSettingsTabOpensSignIn() {
        paired()
        val main = start(MainActivity::class.java)
        // Tab index 2 is the settings tab; its email field filling in shows the user has loaded.
        main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.ma_tab_layout).getTabAt(2)!!.select()
        waitFor("the user to load") { main.findViewById<android.widget.TextView>(R.id.fs_user_email)?.text.toString() == "ada@example.com" }
        val list = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.fs_recyclerview)
        // The log-out row is at adapter position 6 and may not be laid out yet, so the list is
        // scrolled and the test waits for its view holder before clicking.
        list.scrollToPosition(6)
        waitFor("the log-out row") { list.findViewHolderForAdapterPosition(6) != null }
        list.findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        next(SignInActivity::class.java)
        // Log-out opens sign-in and leaves no session.
        assertFalse(AWSMobileClient.getInstance().isSignedIn)
    }
}
