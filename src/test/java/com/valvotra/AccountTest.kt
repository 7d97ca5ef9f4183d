/*
 * Drives the account screen from a paired, signed-in account whose profile is already on the
 * backend. Each test waits for the form to fill, acts on it, and then checks the sign-in service
 * through UserPool and the backend record separately, since saving and deleting touch both.
 */
package com.valvotra

import android.widget.Button
import android.widget.Spinner
import com.amazonaws.AmazonServiceException
import com.amazonaws.mobile.client.AWSMobileClient
import com.valvotra.stubs.UserPool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class AccountTest : AppHarness() {

    private fun account(): AccountActivity {
        paired()
        val account = start(AccountActivity::class.java)
        // The form fills only after a reply arrives, so tests wait for the first name that
        // paired() stored before reading any field.
        waitFor("the form") { account.text(R.id.aa_fname_et) == "Ada" }
        return account
    }

    /**
     * The new and repeated passwords are the same, so only the current password and the password
     * rules can make a save fail.
     */
    private fun AccountActivity.save(current: String, new: String) {
        type(R.id.aa_pw_et, current)
        type(R.id.aa_newpw_et, new)
        type(R.id.aa_repw_et, new)
        click(R.id.aa_save_btn)
    }

    @Test
    fun theFormLoadsAndSavesNamesAndANewPassword() {
        val account = account()
        assertEquals("ada@example.com", account.text(R.id.aa_email_et))
        assertEquals("1990-01-15", account.text(R.id.aa_birth_et))
        assertTrue(account.findViewById<Button>(R.id.aa_female_btn).isSelected)
        assertEquals("US", account.countriesObjects[account.findViewById<Spinner>(R.id.aa_country_sp).selectedItemPosition].name)
        account.type(R.id.aa_fname_et, "Ava")
        // Secret1! is the password signedIn gives by default.
        account.save("Secret1!", "Better2@")
        waitFor("the screen to close") { account.isFinishing }
        assertEquals("Ava", UserPool.getAttributes("ada@example.com")["custom:USER_GIVEN_NAME"])
        assertEquals("Ava", backend.user("ada@example.com").get("GIVEN_NAME").asString)
        UserPool.signIn("ada@example.com", "Better2@")
        // The old password must now be refused with the service's own message.
        assertEquals("Incorrect username or password.",
            (runCatching { UserPool.signIn("ada@example.com", "Secret1!") }.exceptionOrNull() as AmazonServiceException).errorMessage)
    }

    @Test
    fun aWrongCurrentPasswordIsToldAndSaveWorksAgain() {
        val account = account()
        account.save("Wrong1!!", "Better2@")
        waitFor("the message") { ShadowToast.showedToast("Wrong current password") }
        // The button comes back after the failure, so the user can try again.
        waitFor("save again") { account.findViewById<Button>(R.id.aa_save_btn).isEnabled }
        assertFalse(account.isFinishing)
    }

    @Test
    fun aNewPasswordThatBreaksARuleShowsThatRule() {
        val account = account()
        // Each password breaks one rule: Ab1! has 4 characters, the next two lack a digit,
        // ABCDEFG1 lacks a lowercase letter and abcdefg1 lacks an uppercase one.
        for ((password, rule) in listOf("Ab1!" to R.string.pw_cha, "Abcdefgh" to R.string.pw_need_nb, "Abcdefg!" to R.string.pw_need_nb,
                "ABCDEFG1" to R.string.pw_need_lc, "abcdefg1" to R.string.pw_need_uc)) {
            account.save("Secret1!", password)
            waitFor("the rule '${app.getString(rule)}'") { lastToast() == app.getString(rule) }
            waitFor("save again") { account.findViewById<Button>(R.id.aa_save_btn).isEnabled }
        }
        // The first password still works, so no rejected save changed it.
        UserPool.signIn("ada@example.com", "Secret1!")
    }

    @Test
    fun deleteAsksThenRemovesTheUserAndSignsOut() {
        val account = account()
        account.click(R.id.aa_delete_tv)
        waitFor("the question") { dialogTexts(account, "DELETE_ACCOUNT").contains(app.getString(R.string.delete_account)) }
        // Pressing the dialog's positive button view directly confirms the deletion.
        account.supportFragmentManager.findFragmentByTag("DELETE_ACCOUNT")!!.requireView().findViewById<Button>(R.id.p_btn_td).performClick()
        next(SignInActivity::class.java)
        assertNull(backend.user("ada@example.com"))
        assertFalse(AWSMobileClient.getInstance().isSignedIn)
        assertEquals("User does not exist.",
            (runCatching { UserPool.signIn("ada@example.com", "Secret1!") }.exceptionOrNull() as AmazonServiceException).errorMessage)
    }
}
