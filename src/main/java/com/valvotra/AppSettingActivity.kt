/*
 * Shows switches for push, reminder and login preferences, each bound to a boolean key in
 * PreferenceManager, and sends the push choices to a server when the screen is left. onCreate
 * fills the switches from saved values through getSetting, then attaches listeners that store each
 * toggle at once. onBackPressed then starts updatePushAPI on an IO coroutine, which reads the
 * stored flags again and posts them as JSON with the user's email.
 */
package com.valvotra

import android.os.Bundle
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.amazonaws.mobile.client.AWSMobileClient
import com.valvotra.http.RequestHandler
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class AppSettingActivity : AppCompatActivity() {
    /**
     * Set once by getSetting; the switch listeners write only to preferences, so these keep the
     * values from when the screen opened.
     */
    var pushSwitch = false
    var cleanSwitch = false
    var loginSwitch = false
    private var uEmail: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_setting)
        // Runs before the listeners are attached, so setting isChecked from saved values writes
        // nothing back to preferences.
        getSetting()
        findViewById<ImageButton>(R.id.asa_nav_btn).setOnClickListener { onBackPressed() }
        findViewById<SwitchCompat>(R.id.asa_sw1).setOnCheckedChangeListener { _, b ->
            if (b) {
                PreferenceManager.setBoolean(this, "SETTING_PUSH", true)
            } else {
                PreferenceManager.setBoolean(this, "SETTING_PUSH", false)
            }
        }
        findViewById<SwitchCompat>(R.id.asa_sw2).setOnCheckedChangeListener { _, b ->
            if (b) {
                PreferenceManager.setBoolean(this, "SETTING_REMIND", true)
            } else {
                PreferenceManager.setBoolean(this, "SETTING_REMIND", false)
            }
        }
        findViewById<SwitchCompat>(R.id.asa_sw3).setOnCheckedChangeListener { _, b ->
            if (b) {
                PreferenceManager.setBoolean(this, "SETTING_LOGIN", true)
            } else {
                PreferenceManager.setBoolean(this, "SETTING_LOGIN", false)
            }
        }
    }

    private fun getSetting() {
        pushSwitch = PreferenceManager.getBoolean(this, "SETTING_PUSH")
        // SETTING_REMIND is held as cleanSwitch; its saved value is sent as PUSH_AGREED_SC.
        cleanSwitch = PreferenceManager.getBoolean(this, "SETTING_REMIND")
        loginSwitch = PreferenceManager.getBoolean(this, "SETTING_LOGIN")

        findViewById<SwitchCompat>(R.id.asa_sw1).isChecked = pushSwitch
        findViewById<SwitchCompat>(R.id.asa_sw2).isChecked = cleanSwitch
        findViewById<SwitchCompat>(R.id.asa_sw3).isChecked = loginSwitch
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after the normal back handling, so the request starts as the screen closes; its
        // coroutine scope is not tied to this activity.
        updatePushAPI()
    }

    private fun updatePushAPI(){
        CoroutineScope(Dispatchers.IO).launch {
            // userAttributes is fetched inside the IO coroutine, which keeps that call off the
            // main thread.
            uEmail = AWSMobileClient.getInstance().userAttributes["email"]
            //API Access
            var userApiRequest = HashMap<String, Any>()
            val gson = Gson()
            userApiRequest["type_action"] = "APP_PUSH"
            userApiRequest["FROM"] = "APP"
            userApiRequest["PLATFORM"] = "AND"
            userApiRequest["METHOD"] = "U"
            userApiRequest["USER_ID"] = uEmail!!
            // SETTING_LOGIN is not part of the request; only the two push flags are sent.
            userApiRequest["PUSH_AGREED"] = PreferenceManager.getBoolean(this@AppSettingActivity, "SETTING_PUSH")
            userApiRequest["PUSH_AGREED_SC"] = PreferenceManager.getBoolean(this@AppSettingActivity, "SETTING_REMIND")
            val jsonStr = gson.toJson(userApiRequest)
            val result = async { RequestHandler.sendPost("https://api.service.example/v1/resource", jsonStr) }.await()
        }
    }
}
