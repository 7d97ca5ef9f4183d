/*
 * Lets a signed-in user pick a support category, type a title and body with a live character
 * count, and post them as JSON. Tapping send disables the button and starts a coroutine. The
 * coroutine reads the account email from AWSMobileClient, builds the request map, posts it through
 * RequestHandler and shows a TextDialogFragment when the response is non-null. It then turns the
 * button back on. A local broadcast receiver is registered in onResume and removed in onStop, and
 * it fills in the dialog text when a "SUPPORT" action arrives.
 */
package com.valvotra

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.amazonaws.mobile.client.AWSMobileClient
import com.valvotra.dialog.CustomDialogListener
import com.valvotra.dialog.TextDialogFragment
import com.valvotra.http.RequestHandler
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_support.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SupportActivity : AppCompatActivity(),CustomDialogListener{

    var context : Context? = null
    var localBroadCastReceiver : LocalBroadCastReceiver? = null
    var tDialog : TextDialogFragment? = null
    private var sendJob: Job? = null
    /**
     * One animation object is shared by both buttons, fading each tapped view from full opacity to
     * 0.8.
     */
    private var buttonEffect: AlphaAnimation =  AlphaAnimation(1f, 0.8f)



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)

        spa_nav_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                view?.startAnimation(buttonEffect)
                onBackPressed()
            }
        })

        spa_send_btn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                view?.startAnimation(buttonEffect)
                // The button stays disabled until sendSupport turns it back on, so repeated taps
                // cannot start overlapping requests.
                spa_send_btn.isEnabled = false
                sendSupport()
            }
        })

        // The dialog and receiver are created before setUI and setSpinner, and before onResume
        // registers the receiver with its non-null assertion.
        context = this
        tDialog = TextDialogFragment()
        tDialog?.setDialogListener(this)
        localBroadCastReceiver = LocalBroadCastReceiver()


        setUI()
        setSpinner()

    }

    private fun setUI(){
        spa_content_et.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The counter shows the length of the whole current text, not the change, so
                // typing "hello" displays 5.
                spa_text_count.text = s.toString().length.toString()
            }

        })
    }

    private fun setSpinner(){
        // Entries come from R.array.support_list, and the selected one is later sent as
        // CLASSIFICATION.
        val spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.support_list, android.R.layout.simple_spinner_item)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spa_spinner.adapter = spinnerAdapter
    }

    override fun onResume() {
        super.onResume()
        // The filter matches only the "SUPPORT" action, which is the one case onReceive handles.
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadCastReceiver!!, IntentFilter("SUPPORT"))

    }

    override fun onStop() {
        super.onStop()
        if(localBroadCastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadCastReceiver!!)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops a request still running on the IO dispatcher after the activity is
        // gone.
        sendJob?.cancel()
    }

    private fun sendSupport(){
        sendJob = CoroutineScope(Dispatchers.IO).launch {
            val client = AWSMobileClient.getInstance()
            // runCatching turns any failure while fetching the attributes into null, which is then
            // handled the same as a missing email.
            val attributes = runCatching { client.userAttributes }.getOrNull()
            val userId = attributes?.get("email")
            // Without the account's email nothing is sent and the button comes back.
            if (userId == null) {
                launch(Dispatchers.Main) { spa_send_btn.isEnabled = true }
                return@launch
            }
            val gson = Gson()
            // Gson writes this map as a flat JSON object with string values, for example
            // {"type_action":"APP_5",...,"TITLE":"..."}.
            val reqMap = HashMap<String,String>()
            reqMap["type_action"] = "APP_5"
            reqMap["FROM"] = "APP"
            reqMap["METHOD"] = "C"
            reqMap["USER_ID"] = userId
            reqMap["CLASSIFICATION"] = spa_spinner.selectedItem.toString()
            reqMap["TITLE"] = spa_title_et.text.toString()
            reqMap["CONTENT"] = spa_content_et.text.toString()
            val reqJsonStr = gson.toJson(reqMap)
            // The result is awaited right away, so the post runs in sequence before the dialog
            // check.
            val result = async {
                RequestHandler.sendPost("https://gateway.example/v1/resource", reqJsonStr)
            }
            // A null result skips the dialog, but the button is still re-enabled below.
            if(result.await() != null && tDialog != null) {
                launch(Dispatchers.Main) { tDialog?.show(supportFragmentManager, "SUPPORT") }
            }
            // re-enable the send button on the main thread once the request is done
            launch(Dispatchers.Main) {
                spa_send_btn.isEnabled = true
            }

        }

    }



    /**
     * The receiver is an inner class so it can reach tDialog and the activity's getString.
     */
    inner class LocalBroadCastReceiver  : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            if(intent.action == null) return
            when(intent.action){
                "SUPPORT" -> {
                    // The receiver only sets the dialog's body and button text; the dialog is
                    // shown from sendSupport.
                    tDialog?.setBody(getString(R.string.support_email))
                    tDialog?.setPositiveButton(getString(R.string.confirm))

                }
            }
        }
    }

    /**
     * These dialog callbacks do nothing, so a button press only closes or leaves the dialog as the
     * fragment itself decides.
     */
    override fun onPositiveBtnClicked(data: Int) {

    }

    override fun onNegativeBtnClicked() {

    }

    override fun onDataBtnClicked(data: String) {

    }
}
