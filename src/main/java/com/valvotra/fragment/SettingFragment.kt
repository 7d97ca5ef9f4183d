/*
 * Builds a settings screen with a fixed menu of seven entries in a RecyclerView, plus the
 * signed-in user's name, email and picture. onCreate fills the menu labels, and onCreateView binds
 * the views, attaches the adapter and starts readUserAPI. readUserAPI takes the user's email from
 * AWSMobileClient, posts a read request, and copies fields from the JSON reply into this
 * fragment's properties and into two stored preferences. It then calls updateUI on the main thread
 * if the view still exists. A tapped menu row opens an activity chosen by its position, while both
 * header buttons open an image picker whose result goes to the host activity.
 */
package com.valvotra.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.mobile.client.AWSMobileClient
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvotra.AccountActivity
import com.valvotra.AppSettingActivity
import com.valvotra.CommonAction
import com.valvotra.DeviceInfoActivity
import com.valvotra.HowToUseActivity
import com.valvotra.MainActivity
import com.valvotra.NoticeListActivity
import com.valvotra.PreferenceManager
import com.valvotra.R
import com.valvotra.SupportActivity
import com.valvotra.adapters.SettingListAdapter
import com.valvotra.http.RequestHandler
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Bundle keys that newInstance writes and onCreate reads back into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SettingFragment : Fragment(), View.OnClickListener {

    private var param1: String? = null
    private var param2: String? = null

    private lateinit var settingList:ArrayList<String>
    private lateinit var settingListAdapter: SettingListAdapter

    private lateinit var fs_recyclerview:RecyclerView
    private lateinit var fs_user_name:TextView
    private lateinit var fs_user_email:TextView

    private lateinit var fs_setting_btn:ImageButton
    private lateinit var fs_user_img:ImageButton

    /**
     * Written by readUserAPI on an IO thread and read by updateUI on the main thread; each stays
     * null until the reply carries a non-null value for it.
     */
    var familyName:String? = null
    var givenName:String? = null
    var userPic:String? = null
    var uEmail:String? = null

    /**
     * Both default to true and keep that value when the reply lacks the key or holds JSON null;
     * whatever value they end with is stored as a preference.
     */
    var push_agreed:Boolean = true
    var push_agreed_sc:Boolean = true
    /**
     * Set as soon as any non-null reply arrives, even one that is not valid JSON; the logout row
     * does nothing until then.
     */
    var loadedData:Boolean = false

    // Add a fading effect when press button
    private val buttonEffect = AlphaAnimation(1f, .8f)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // The order here fixes each row's position, and the when in setRecyclerView maps those
        // positions to actions (0 notices through 6 logout). Reordering or inserting an entry
        // means changing both places.
        settingList = ArrayList()
        settingList.add(getString(R.string.notices))
        settingList.add(getString(R.string.account))
        settingList.add(getString(R.string.support))
        settingList.add(getString(R.string.app_setting))
        settingList.add(getString(R.string.how_to_use))
        settingList.add(getString(R.string.device_info))
        settingList.add(getString(R.string.logout))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        fs_recyclerview = view.findViewById(R.id.fs_recyclerview)
        fs_user_name = view.findViewById(R.id.fs_user_name)
        fs_user_email = view.findViewById(R.id.fs_user_email)
        fs_setting_btn = view.findViewById(R.id.fs_setting_btn)
        fs_user_img = view.findViewById(R.id.fs_user_img)

        fs_user_img.setOnClickListener(this)
        fs_setting_btn.setOnClickListener(this)

        setRecyclerView()
        readUserAPI()
        return view
    }

    private fun setRecyclerView() {
        // The click callback receives the row position, not the label, so the branches below
        // depend only on the order of settingList.
        settingListAdapter = SettingListAdapter(activity!!, settingList){position:Int ->
                when (position){
                    0 -> {
                        val intent = Intent(activity, NoticeListActivity::class.java)
                        activity!!.startActivity(intent)
                    }
                    1 -> {
                        val intent = Intent(activity, AccountActivity::class.java)
                        activity!!.startActivity(intent)
                    }
                    2 -> {
                        val intent = Intent(activity, SupportActivity::class.java)
                        activity!!.startActivity(intent)
                    }
                    3 -> {
                        val intent = Intent(activity, AppSettingActivity::class.java)
                        activity!!.startActivity(intent)
                    }
                    4 -> {
                        val intent = Intent(activity, HowToUseActivity::class.java)
                        activity!!.startActivity(intent)
                    }
                    5 -> {
                        val intent = Intent(activity, DeviceInfoActivity::class.java)
                        activity!!.startActivity(intent)
                    }
                    // If the email could not be read or no reply came back, loadedData stays false
                    // and tapping logout is ignored.
                    6 -> {
                        if (loadedData) {
                            signOut()
                        }
                    }
                }
        }
        fs_recyclerview.adapter  = settingListAdapter
        fs_recyclerview.layoutManager = LinearLayoutManager(activity)
    }

    private fun readUserAPI() {
        // The settings are stored even when the user has left this screen by the time the reply
        // comes.
        val appContext = requireContext().applicationContext

        // The scope is not tied to the fragment's lifecycle, so the request and the preference
        // writes finish even after the fragment is destroyed.
        CoroutineScope(Dispatchers.IO).launch {

            val gson: Gson = Gson()
            val map: MutableMap<String, String> = HashMap()

            val awsMobileClient = AWSMobileClient.getInstance()

            // runCatching turns any exception from reading the attributes into null.
            uEmail = runCatching { awsMobileClient.userAttributes["email"] }.getOrNull()
            map["type_action"] = "APP_USER"
            map["FROM"] = "APP"
            map["METHOD"] = "R"
            // A missing email attribute, or a failure to read it, ends the coroutine here before
            // any request is sent.
            map["USER_ID"] = uEmail ?: return@launch
            // Produces a JSON object with the four string keys type_action, FROM, METHOD and
            // USER_ID.
            val params: String = gson.toJson(map)

            // async is awaited at once, so the call runs sequentially within this coroutine; a
            // null result means nothing further happens.
            val result = async {
                RequestHandler.sendPost("https://gateway.example/v1/resource", params)
            }
            val responseMsg: String? = result.await()

            if (responseMsg != null) {
                // Set before the parsing, so logout is enabled even when the reply cannot be used.
                loadedData = true
                // A reply that is not a JSON object leaves everything as it is.
                val element: JsonElement? = runCatching { JsonParser().parse(responseMsg) }.getOrNull()
                val element_object = if (element?.isJsonObject == true) element.asJsonObject else null

                if (element_object != null) {

                    // Each of the five fields is copied only when its key is present and not JSON
                    // null; otherwise the earlier value is kept.
                    if (element_object.has("FAMILY_NAME")) {
                        if (!element_object.get("FAMILY_NAME").isJsonNull){
                            familyName = element_object.get("FAMILY_NAME").asString
                        }
                    }
                    if (element_object.has("GIVEN_NAME")) {
                        if (!element_object.get("GIVEN_NAME").isJsonNull){
                            givenName = element_object.get("GIVEN_NAME").asString
                        }
                    }
                    if (element_object.has("PICTURE")) {
                        if (!element_object.get("PICTURE").isJsonNull){
                            userPic = element_object.get("PICTURE").asString
                        }
                    }
                    if (element_object.has("PUSH_AGREED")) {
                        if (!element_object.get("PUSH_AGREED").isJsonNull){
                            push_agreed = element_object.get("PUSH_AGREED").asBoolean
                        }
                    }
                    if (element_object.has("PUSH_AGREED_SC")) {
                        if (!element_object.get("PUSH_AGREED_SC").isJsonNull){
                            push_agreed_sc = element_object.get("PUSH_AGREED_SC").asBoolean
                        }
                    }

                    // Runs for every reply that is a JSON object, so the true defaults are stored
                    // when the push keys are missing.
                    PreferenceManager.setBoolean(appContext,"SETTING_PUSH",push_agreed)
                    PreferenceManager.setBoolean(appContext,"SETTING_REMIND",push_agreed_sc)

                    // This is a child of the IO coroutine, which switches to the main thread for
                    // the view updates.
                    launch(Dispatchers.Main){
                        // Not once the user has left this screen and its view is gone.
                        if (view != null) updateUI()
                    }
                }
            }
        }
    }

    /**
     * Must run on the main thread after onCreateView, because it writes to the bound views.
     */
    internal fun updateUI(){

        // fs_user_img Glide
        val requestOptions = RequestOptions()
        // The picture is loaded from the userPic string with a circle crop, and the empty-user
        // drawable is shown if loading fails.
        Glide.with(this).load(userPic).error(R.drawable.user_empty_svg)
            .apply(requestOptions.circleCrop())
            .into(fs_user_img)

        // Missing parts become empty strings, so givenName "Ana" with no family name shows "Ana "
        // with a trailing space, and both missing show a single space.
        fs_user_name.text = "${givenName ?: ""} ${familyName ?: ""}"
        fs_user_email.text = uEmail
    }

    /**
     * Signs out of AWSMobileClient first, then hands the host activity to CommonAction.openSignIn.
     */
    private fun signOut(){
        val awsMobileClient = AWSMobileClient.getInstance()
        awsMobileClient.signOut()
        CommonAction.openSignIn(activity)
    }

    companion object {
        /**
         * Stores both values, null ones included, in the arguments Bundle that onCreate reads.
         */
        @JvmStatic
        fun newInstance(param1: String?, param2: String?) =
            SettingFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Both buttons briefly fade to 80% opacity and then run the same action.
     */
    override fun onClick(v: View?) {

        v?.startAnimation(buttonEffect)

        when(v?.id){
            R.id.fs_user_img -> {
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = "image/*"
                // The picker is started on the activity, so the result arrives in the activity's
                // onActivityResult with MainActivity.PICK_FROM_ALBUM, not in this fragment.
                activity!!.startActivityForResult(intent, MainActivity.PICK_FROM_ALBUM)
            }
            R.id.fs_setting_btn -> {
                val intent = Intent(Intent.ACTION_PICK)
                intent.type = "image/*"
                activity!!.startActivityForResult(intent, MainActivity.PICK_FROM_ALBUM)
            }
        }
    }

    /**
     * Shows a bitmap in the same round image button with the same error drawable that updateUI
     * uses; it changes only the view and leaves userPic unchanged.
     */
    fun setUserImage(imgBitmap:Bitmap){

        // fs_user_img Glide
        val requestOptions = RequestOptions()
        Glide.with(this).load(imgBitmap).error(R.drawable.user_empty_svg)
            .apply(requestOptions.circleCrop())
            .into(fs_user_img)
    }

}
