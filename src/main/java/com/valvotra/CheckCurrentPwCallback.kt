/*
 * Reacts to a sign-in attempt with the current password: success has the activity update its data,
 * and failure shows a toast and enables the save button again, both on the UI thread.
 */
package com.valvotra

import android.widget.Button
import android.widget.Toast
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.SignInResult

class CheckCurrentPwCallback(private val activity: AccountActivity): Callback<SignInResult> {
    override fun onResult(result: SignInResult?) {
        activity.runOnUiThread { activity.updateData() }
    }

    override fun onError(e: Exception?) {
        activity.runOnUiThread {
            Toast.makeText(
                activity.applicationContext, "Wrong current password", Toast.LENGTH_LONG
            ).show()
            val saveBtn: Button = activity.findViewById(R.id.aa_save_btn)
            // This lets the user press save again.
            saveBtn.isEnabled = true
        }
    }
}
