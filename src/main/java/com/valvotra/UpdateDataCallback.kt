/*
 * Finishes an AccountActivity save: on success it calls changePW and then updateUserAPI; on error
 * it shows a toast with the exception and re-enables the save button on the UI thread.
 */
package com.valvotra

import android.widget.Button
import android.widget.Toast
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.UserCodeDeliveryDetails

class UpdateDataCallback(private val activity: AccountActivity) : Callback<List<UserCodeDeliveryDetails>> {
    override fun onResult(result: List<UserCodeDeliveryDetails>?) {
        activity.changePW()
        activity.updateUserAPI()
    }

    override fun onError(e: Exception) {
        activity.runOnUiThread {
            Toast.makeText(activity.context, "Error : " + e, Toast.LENGTH_LONG).show()
            val editBtn = activity.findViewById<Button>(R.id.aa_save_btn)
            editBtn.isEnabled = true
        }
    }
}
