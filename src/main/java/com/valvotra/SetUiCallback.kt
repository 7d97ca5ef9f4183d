package com.valvotra

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.amazonaws.mobile.client.Callback
import org.json.JSONArray

class SetUiCallback(private val activity: AccountActivity) : Callback<Map<String, String>> {
    override fun onResult(result: Map<String, String>?) {
        // result must be non-null here; the !! throws otherwise. Accounts with no identities
        // (email and password) keep the password fields.
        val identtmp = result!!["identities"] ?: return
        // Only the first identity is checked; an empty array gives null.
        val returnProviderType = JSONArray(identtmp).optJSONObject(0)
        if (returnProviderType != null && returnProviderType["providerType"] == "Google") {
            activity.matchPassword = true
            activity.ingorePassword = true
            activity.providerLogin = true

            // Hide the password fields for accounts signed in through Google
            activity.runOnUiThread {
                activity.findViewById<EditText>(R.id.aa_pw_et).visibility = View.GONE
                activity.findViewById<EditText>(R.id.aa_newpw_et).visibility = View.GONE
                activity.findViewById<EditText>(R.id.aa_repw_et).visibility = View.GONE
                activity.findViewById<ImageView>(R.id.aa_img3).visibility = View.GONE
            }
        }
    }
    override fun onError(e: Exception) {
    }
}
