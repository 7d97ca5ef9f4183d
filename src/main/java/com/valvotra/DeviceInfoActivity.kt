/*
 * Shows a device's ID and firmware version, and offers update, delete and re-pairing actions. On
 * create it caches user and device values from preferences, then posts a type 1 request whose
 * reply fills two text views. deviceREQ builds a string map for each request type, posts it as
 * JSON on an IO coroutine, then handles the reply on the main thread. A single TextDialogFragment
 * is shared by both dialog flows. Local broadcasts named UPDATE_FIRMWARE and DELETE_DEVICE set its
 * text and buttons, and its positive callback with 7777 sends the type 3 request.
 */
package com.valvotra

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.results.UserCodeDeliveryDetails
import com.valvotra.dialog.CustomDialogListener
import com.valvotra.dialog.TextDialogFragment
import com.valvotra.http.RequestHandler
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Implements CustomDialogListener so that tDialog, after setDialogListener, reports its button
 * clicks back to this activity.
 */
class DeviceInfoActivity : AppCompatActivity(), CustomDialogListener {
    var context: Context? = null
    var savedFname: String? = null
    var savedGname: String? = null
    var savedUserID: String? = null
    var savedSTN: String? = null
    var savedCON: String? = null
    var savedGender: String? = null
    var savedBirth: String? = null
    var savedLocale: String? = null
    var localBroadCastReceiver: LocalBroadCastReceiver? = null
    /**
     * One dialog instance serves both flows, so whichever broadcast arrived last decides its body
     * and buttons.
     */
    var tDialog: TextDialogFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_info)
        val backBtn: ImageButton = findViewById(R.id.dia_nav_btn)
        backBtn.setOnClickListener { onBackPressed() }
        context = this
        localBroadCastReceiver = LocalBroadCastReceiver()

        tDialog = TextDialogFragment()
        tDialog!!.setDialogListener(this)
        // getUserData must run before any deviceREQ call, because the request bodies read the
        // cached fields with !!.
        getUserData()
        deviceREQ(1)
        val update = findViewById<ConstraintLayout>(R.id.dia_const2)
        // Sends the type 2 change request; its reply triggers a refresh and then the firmware
        // dialog.
        update.setOnClickListener { v: View? -> deviceREQ(2) }
        val deleteDevice = findViewById<ConstraintLayout>(R.id.dia_const3)
        // Shows the shared dialog under the tag DELETE_DEVICE; deletion itself only starts from
        // onPositiveBtnClicked.
        deleteDevice.setOnClickListener { v: View? ->
            if (tDialog != null) {
                tDialog!!.show(
                    supportFragmentManager,
                    "DELETE_DEVICE"
                )
            }
        }
        val pairingDevice = findViewById<ConstraintLayout>(R.id.dia_const4)
        pairingDevice.setOnClickListener { v: View? ->
            val intent = Intent(this@DeviceInfoActivity, PairingActivity::class.java)
            intent.putExtra("SET_NEW_WIFI", true)
            startActivity(intent)
        }
    }

    /**
     * Caches the stored values in fields for deviceREQ; savedUserID, savedSTN and savedCON are
     * read there with !!, so a null value makes that request throw.
     */
    private fun getUserData() {
        // 사용자 데이터 가져오기
        savedUserID = PreferenceManager.getString(this, "USER_ID")
        savedSTN = PreferenceManager.getString(this, "VALVOTRA_UDID_S")
        savedCON = PreferenceManager.getString(this, "VALVOTRA_UDID_C")
        savedGname = PreferenceManager.getString(this, "GIVEN_NAME")
        savedFname = PreferenceManager.getString(this, "FAMILY_NAME")
        savedGender = PreferenceManager.getString(this, "GENDER")
        savedBirth = PreferenceManager.getString(this, "BIRTHDAY")
        savedLocale = PreferenceManager.getString(this, "LOCALE")
    }

    /**
     * Only 7777 starts the type 3 request; any other value does nothing.
     */
    override fun onPositiveBtnClicked(data: Int) {
        if (data == 7777) {
            deviceREQ(3)
        }
    }

    override fun onNegativeBtnClicked() {}
    override fun onDataBtnClicked(data: String) {}

    override fun onResume() {
        super.onResume()
        // One receiver is registered under two filters, and the single unregisterReceiver call in
        // onStop removes it for both actions.
        val intentFilter = IntentFilter("UPDATE_FIRMWARE")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(localBroadCastReceiver!!, intentFilter)
        val intentFilter2 = IntentFilter("DELETE_DEVICE")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(localBroadCastReceiver!!, intentFilter2)
    }

    override fun onStop() {
        super.onStop()
        if (localBroadCastReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(localBroadCastReceiver!!)
        }
    }

    inner class LocalBroadCastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, i: Intent) {
            // Any other action is ignored. The DELETE_DEVICE branch also sets a negative button
            // and recolors the buttons, while UPDATE_FIRMWARE sets only a body and a confirm
            // button.
            if (i.action == null) return
            if (i.action == "UPDATE_FIRMWARE") {
                if (tDialog != null) {
                    tDialog!!.setBody(getString(R.string.firmware_update))
                }
                if (tDialog != null) {
                    tDialog!!.setPositiveButton(getString(R.string.confirm))
                }
            } else if (i.action == "DELETE_DEVICE") {
                if (tDialog != null) {
                    tDialog!!.setBody(getString(R.string.delete_device))
                }
                if (tDialog != null) {
                    tDialog!!.setNegativeButton(getString(R.string.cancel))
                }
                if (tDialog != null) {
                    tDialog!!.setPositiveButton(getString(R.string.delete))
                }
                if (tDialog != null) {
                    tDialog!!.changeBtnColor()
                }
            }
        }
    }

    /**
     * Type 1 fetches device info, type 2 sends a CHANGE of ALL with both device IDs, and type 3
     * sends DEINIT. Any other type posts an empty JSON object, and its reply matches no branch.
     */
    fun deviceREQ(type: Int) {
        // An error reply, or one missing a field, ends the request and leaves the screen as it is.
        CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, e -> e.printStackTrace() }) {
            val gson = Gson()
            val `object` = HashMap<String, String>()
            when (type) {
                1 -> {
                    `object`["type_action"] = "APP_1"
                    `object`["FROM"] = "APP"
                    `object`["USER_ID"] = savedUserID!!
                }
                2 -> {
                    `object`["type_action"] = "APP_0"
                    `object`["FROM"] = "APP"
                    `object`["EXCUTION"] = "CHANGE"
                    `object`["CHANGE_TYPE"] = "ALL"
                    `object`["USER_ID"] = savedUserID!!
                    `object`["S_FW_VERSION"] = "1"
                    `object`["VALVOTRA_UDID_S"] = savedSTN!!
                    `object`["VALVOTRA_UDID_C"] = savedCON!!
                }
                3 -> {
                    `object`["type_action"] = "APP_0"
                    `object`["FROM"] = "APP"
                    `object`["EXCUTION"] = "DEINIT"
                    `object`["USER_ID"] = savedUserID!!
                }
            }
            // Gson serializes the map as a flat JSON object; for type 1 with user u1 it gives keys
            // type_action=APP_1, FROM=APP and USER_ID=u1, in HashMap iteration order.
            val jsonObject = gson.toJson(`object`)
            val deffered =
                async { RequestHandler.sendPost("https://api.example/v1/resource", jsonObject) }
            // await suspends until sendPost returns; a null body skips all reply handling.
            val resPonseBody = deffered.await()
            if (resPonseBody != null) {
                // Views and the fragment manager are touched only on the main thread. This child
                // coroutine stays in the same scope, so its exceptions also reach the handler.
                this.launch(Dispatchers.Main) {
                    when (type) {
                        1 -> {
                            // The body must be a JSON object with string fields VALVOTRA_UDID_S and
                            // S_FW_VERSION. A missing field throws here and ends the request.
                            val jsonObject2 = JsonParser().parse(resPonseBody).asJsonObject
                            findViewById<TextView>(R.id.dev_id_tv)
                                .setText(jsonObject2["VALVOTRA_UDID_S"].asString)
                            findViewById<TextView>(R.id.dia_version_tv)
                                .setText(jsonObject2["S_FW_VERSION"].asString)
                        }
                        2 -> {
                            // Issues a new type 1 request so the ID and version views show the
                            // values after the change.
                            deviceREQ(1)
                            // Not once the user has left the screen and its state is saved.
                            if (tDialog != null && !supportFragmentManager.isStateSaved) {
                                tDialog!!.show(
                                    supportFragmentManager,
                                    "UPDATE_FIRMWARE"
                                )
                            }
                        }
                        3 -> {
                            // After the DEINIT reply, control passes to CommonAction.openPairing
                            // with the stored context.
                            CommonAction.openPairing(context)
                        }
                    }
                }
            }
        }
    }

    private fun deleteCongitoDevice() {
        val attributes = HashMap<String, String?>()
        attributes["VALVOTRA_UDID_S"] = ""
        attributes["VALVOTRA_UDID_C"] = ""
        AWSMobileClient.getInstance().updateUserAttributes(attributes,
            object : Callback<List<UserCodeDeliveryDetails?>?> {
                override fun onResult(result: List<UserCodeDeliveryDetails?>?) {
                    // A successful attribute update opens pairing. The callback's thread is not
                    // switched, unlike onError.
                    CommonAction.openPairing(context)
                }

                override fun onError(e: Exception) {
                    // The toast is posted to the UI thread because the callback may run on another
                    // thread.
                    runOnUiThread {
                        Toast.makeText(context, "Error : $e", Toast.LENGTH_LONG).show()
                    }
                }
            })
    }
}
