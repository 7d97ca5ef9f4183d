/*
 * Lets a signed-in user edit profile fields (names, birthday, gender, country) and optionally
 * change the password, then save through AWSMobileClient user attributes or through the app's own
 * user API. It also offers account deletion behind a confirmation dialog. onCreate wires the
 * dialog, broadcast receiver, views and country spinner, then starts a background read. Every form
 * listener calls validationDataNoMSG, which restyles the save button from the shared fields. A
 * save tap runs checkCurrentPW, then either a sign-in check or updateData, which runs
 * validationData and then either the attribute update or updateUserAPI. Local WRONG_PW and
 * DELETE_ACCOUNT broadcasts reconfigure the shared dialog while the receiver is registered.
 */
package com.valvotra

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.amazonaws.mobile.client.AWSMobileClient
import com.valvotra.dialog.CustomDialogListener
import com.valvotra.dialog.TextDialogFragment
import com.google.gson.Gson

import java.util.Locale
import java.util.regex.Pattern

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Implements CustomDialogListener so that tDialog's button taps come back here as the onPositive,
 * onNegative and onDataBtnClicked calls.
 */
class AccountActivity: AppCompatActivity(), CustomDialogListener {

    /**
     * Fades from full to 0.8 opacity. The one instance is started on every tapped button as press
     * feedback.
     */
    private var buttonEffect = AlphaAnimation(1f, 0.8f)
    val TAG = AccountActivity::class.java.simpleName
    /**
     * Assigned in onCreate. setSpinner and updateUserAPI dereference it, so they depend on
     * onCreate having run first.
     */
    var context: Context? = null

    /** User Information */
    var uEmail: String? = null
    var birth: String? = null
    var firstName: String? = null
    var lastName: String? = null
    /**
     * Filled from the AWSMobileClient username in onCreate.
     */
    var cognitoID: String? = null
    /**
     * Set to "male" or "female" by the gender buttons and otherwise null. Null is not equal to "",
     * so the empty checks don't catch it, but the !! in updateData would throw.
     */
    var sex: String? = null
    /**
     * Holds "language-CODE" as built in the spinner listener, e.g. "en-DE".
     */
    var country: String? = null
    /**
     * Becomes true only when both new-password fields were non-empty and equal at the last edit.
     * Clearing either field leaves the previous value in place.
     */
    var matchPassword = false
    /**
     * When true, checkCurrentPW skips the sign-in check and both validators drop the new-password
     * rules.
     */
    var ingorePassword = false
    /**
     * When true, updateData sends the profile through updateUserAPI instead of
     * AWSMobileClient.updateUserAttributes.
     */
    var providerLogin = false
    private var curPW: String? = null
    private var newPW: String? = null
    private var rePW: String? = null
    /**
     * Filled and sorted in setSpinner. Spinner positions index straight into this list.
     */
    lateinit var countriesObjects: MutableList<CountryObject>
    private lateinit var displayCountries: MutableList<String>
    var countryIndex = 0
    /**
     * lateinit and assigned in setUI, so clickMaleBtn and clickFemaleBtn must not run before
     * setUI.
     */
    private lateinit var blueIcon: Drawable
    private lateinit var grayIcon: Drawable
    /**
     * A single dialog instance reused for both broadcast cases. The receiver rewrites its text
     * before or while it is shown.
     */
    private var tDialog: TextDialogFragment? = null
    private var localBroadCastReceiver: LocalBroadCastReceiver? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_account)

        context = this@AccountActivity

        tDialog = TextDialogFragment().apply {
            setDialogListener(this@AccountActivity)
        }

        // Created here because onResume registers it with !!, and onResume runs after onCreate.
        localBroadCastReceiver = LocalBroadCastReceiver()

        val client = AWSMobileClient.getInstance()
        cognitoID = client.username

        // setUI assigns the icons and listeners. setSpinner relies on context, which was set just
        // above.
        setUI()
        setSpinner()
        readUserAPI()

    }

    private fun setUI() {
        // Returns before the attributes arrive. SetUiCallback gets this activity and handles the
        // result later.
        AWSMobileClient.getInstance().getUserAttributes(SetUiCallback(this)) // Load User Information
        findViewById<ImageButton>(R.id.aa_nav_btn).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // setCompoundDrawables draws with a drawable's own bounds, so both icons get 60×60 bounds
        // before the gender buttons use them.
        blueIcon = resources.getDrawable(R.drawable.check_b_act_svg, null)
        blueIcon.setBounds(0, 0, 60, 60)
        grayIcon = resources.getDrawable(R.drawable.check_b_ina_svg, null)
        grayIcon.setBounds(0, 0, 60, 60)

        val deleteView = findViewById<TextView>(R.id.aa_delete_tv)
        deleteView.isEnabled = true

        val emailEditText = findViewById<EditText>(R.id.aa_email_et)
        // Not focusable, so the user cannot type an email. validationDataNoMSG still reads its
        // text into uEmail.
        emailEditText.isFocusable = false
        findViewById<Button>(R.id.aa_male_btn).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                v!!.startAnimation(buttonEffect)
                clickMaleBtn()
            }
        })

        findViewById<Button>(R.id.aa_female_btn).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                v!!.startAnimation(buttonEffect)
                clickFemaleBtn()
            }
        })

        findViewById<Button>(R.id.aa_save_btn).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                v!!.startAnimation(buttonEffect)

                val saveBtn = findViewById<Button>(R.id.aa_save_btn)
                saveBtn.isEnabled = false //Only allow to click once
                // On a failed validation, the button disabled above is enabled again by
                // updateData.
                checkCurrentPW()
            }
        })

        findViewById<TextView>(R.id.aa_delete_tv).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                v!!.startAnimation(buttonEffect)
                deleteAccount()
            }
        })

        findViewById<EditText>(R.id.aa_birth_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(str: CharSequence?, start: Int, before: Int, count: Int) {
                if (str != null) {
                    // Fires only at exactly 8 characters, the yyyyMMdd length that changeBirth
                    // converts.
                    if (str.length == 8) {
                        validationDataNoMSG()
                    }
                }
            }
        })

        findViewById<EditText>(R.id.aa_newpw_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Reads both fields on every keystroke. For example, new "Abc12345" with repeat
            // "Abc1234" shows the error and sets false; typing the final "5" hides it and sets
            // true.
            override fun onTextChanged(str: CharSequence?, start: Int, before: Int, count: Int) {
                newPW = findViewById<EditText>(R.id.aa_newpw_et).text.toString()
                rePW = findViewById<EditText>(R.id.aa_repw_et).text.toString()
                // While either field is empty, matchPassword and the error view keep their
                // previous state.
                if (newPW == "" || rePW == "") {
                } else {
                    if (newPW == rePW) {
                        matchPassword = true
                        val pwMatchMsg = findViewById<TextView>(R.id.aa_pwer_tv)
                        pwMatchMsg.visibility = View.GONE

                    } else {
                        val pwMatchMsg = findViewById<TextView>(R.id.aa_pwer_tv)
                        pwMatchMsg.visibility = View.VISIBLE
                        matchPassword = false
                    }

                }
                validationDataNoMSG()
            }
        })

        findViewById<EditText>(R.id.aa_repw_et).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Same logic as the new-password watcher, so an edit in either field rechecks the
            // pair.
            override fun onTextChanged(str: CharSequence?, start: Int, before: Int, count: Int) {
                newPW = findViewById<EditText>(R.id.aa_newpw_et).text.toString()
                rePW = findViewById<EditText>(R.id.aa_repw_et).text.toString()
                if (newPW == "" || rePW == "") {
                } else {
                    if (newPW == rePW) {
                        matchPassword = true
                        val pwMatchMsg = findViewById<TextView>(R.id.aa_pwer_tv)
                        pwMatchMsg.visibility = View.GONE

                    } else {
                        val pwMatchMsg = findViewById<TextView>(R.id.aa_pwer_tv)
                        pwMatchMsg.visibility = View.VISIBLE
                        matchPassword = false
                    }

                }
                validationDataNoMSG()
            }
        })
    }

    private fun readUserAPI() {
        // Shows the progress bar at 10 before the background read begins.
        findViewById<ProgressBar>(R.id.aa_progressBar).progress = 10
        findViewById<ProgressBar>(R.id.aa_progressBar).visibility = View.VISIBLE

        // readUserApiWork runs on the IO dispatcher, off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            readUserApiWork()
        }
    }

    private fun updateUI() {
        // Loads the stored USER_ID preference into uEmail.
        uEmail = PreferenceManager.getString(this, "USER_ID")
        PreferenceManager.getString(this, "VALVOTRA_UDID_S")
        PreferenceManager.getString(this, "VALVOTRA_UDID_C")
    }

    private fun setSpinner() {
        countriesObjects = mutableListOf<CountryObject>()
        displayCountries = mutableListOf<String>()

        // For each ISO country code, builds a Locale with the device language. Under en-US, "DE"
        // gives display name "Germany", name "DE" and language "en".
        val locales = Locale.getISOCountries()
        val defCountry = context!!.resources.configuration.locale.country
        val defLang = context!!.resources.configuration.locale.language
        val default = Locale(defLang, defCountry)
        for (Country in locales) {
            val obj = CountryObject()
            val locale = Locale(default.language, Country)
            val DisplayCountry = locale.getDisplayCountry(default)
            val Country = locale.country
            val Lang = locale.language
            obj.displayName = DisplayCountry
            obj.name = Country
            obj.language = Lang
            // Codes with no display name in the device language are left out of the list.
            if (DisplayCountry == ""){

            }else{
                countriesObjects.add(obj)
            }
        }

        // Sorting before copying keeps displayCountries and countriesObjects in the same order, so
        // one position indexes both.
        countriesObjects.sortBy { it.displayName }
        for (item in countriesObjects) {
            displayCountries.add(item.displayName!!)
        }

        // CountryAdapter reports one row fewer than displayCountries holds.
        val adapter2: ArrayAdapter<*> = CountryAdapter(this, R.layout.spinner_item, displayCountries.toTypedArray())
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.aa_country_sp).adapter = adapter2
        findViewById<Spinner>(R.id.aa_country_sp).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val sLanguage = countriesObjects[position].language
                val sCode = countriesObjects[position].name
                // Position 0 with language "en" and code "DE" gives country "en-DE".
                country = "$sLanguage-$sCode"
                validationDataNoMSG()

                // Colors the shown selection with the enabled color, except at the last index of
                // the list, which gets the disabled color.
                if (position != displayCountries.size - 1) {
                    (parent.getChildAt(0) as TextView).setTextColor(getColor(R.color.text_enable))
                } else {
                    (parent.getChildAt(0) as TextView).setTextColor(getColor(R.color.text_disable))
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Marks male as chosen, swaps the text colors and check icons between the two buttons, and
     * rechecks the form.
     */
    fun clickMaleBtn() {
        sex = "male"
        findViewById<Button>(R.id.aa_male_btn).isSelected = true
        findViewById<Button>(R.id.aa_female_btn).isSelected = false
        findViewById<Button>(R.id.aa_male_btn).setTextColor(this.getColor(R.color.colorAccent))
        findViewById<Button>(R.id.aa_female_btn).setTextColor(this.getColor(R.color.text_disable))
        findViewById<Button>(R.id.aa_male_btn).setCompoundDrawables(blueIcon, null, null, null)
        findViewById<Button>(R.id.aa_female_btn).setCompoundDrawables(grayIcon, null, null, null)
        validationDataNoMSG()
    }

    fun clickFemaleBtn() {
        sex = "female"
        findViewById<Button>(R.id.aa_male_btn).isSelected = false
        findViewById<Button>(R.id.aa_female_btn).isSelected = true
        findViewById<Button>(R.id.aa_male_btn).setTextColor(this.getColor(R.color.text_disable))
        findViewById<Button>(R.id.aa_female_btn).setTextColor(this.getColor(R.color.colorAccent))
        findViewById<Button>(R.id.aa_male_btn).setCompoundDrawables(grayIcon, null, null, null)
        findViewById<Button>(R.id.aa_female_btn).setCompoundDrawables(blueIcon, null, null, null)
        validationDataNoMSG()
    }

    /**
     * Copies every form field into the shared properties, then only restyles the save button and
     * never shows a toast.
     */
    private fun validationDataNoMSG() {
        uEmail = findViewById<EditText>(R.id.aa_email_et).text.toString()
        firstName =  findViewById<EditText>(R.id.aa_fname_et).text.toString()
        lastName =  findViewById<EditText>(R.id.aa_lname_et).text.toString()
        curPW =  findViewById<EditText>(R.id.aa_pw_et).text.toString()
        newPW =  findViewById<EditText>(R.id.aa_newpw_et).text.toString()
        rePW =  findViewById<EditText>(R.id.aa_repw_et).text.toString()
        birth =  findViewById<EditText>(R.id.aa_birth_et).text.toString()


        // Until the password pair has matched, this returns before the background is touched, even
        // when ingorePassword is set.
        if (!matchPassword) {
            return
        }
        if (newPW != rePW) {
            return
        }
        // An empty required field picks radius_btn_default_ns, and all remaining branches pick
        // radius_btn_default. Without ingorePassword, the new-password fields also count as
        // required.
        if (ingorePassword){
            if (firstName == "" || lastName == "" ||  birth == "" || sex == "" || country == "") {
                findViewById<Button>(R.id.aa_save_btn).background = resources.getDrawable(R.drawable.radius_btn_default_ns, null)
            }else if (birth == "NULL" || birth=="NA"){
                findViewById<Button>(R.id.aa_save_btn).background = resources.getDrawable(R.drawable.radius_btn_default, null)
            }else if (sex == "NULL"  || sex =="NA"){
                findViewById<Button>(R.id.aa_save_btn).background = resources.getDrawable(R.drawable.radius_btn_default, null)
            }else{
                findViewById<Button>(R.id.aa_save_btn).background = resources.getDrawable(R.drawable.radius_btn_default, null)
            }
        }else{
            if (firstName == "" || lastName == "" || newPW == "" || rePW == "" || birth == "" || sex == "" || country == "") {
                findViewById<Button>(R.id.aa_save_btn).background = resources.getDrawable(R.drawable.radius_btn_default_ns, null)
            }else if (birth == "NULL" || birth=="NA"){
                findViewById<Button>(R.id.aa_save_btn).background = resources.getDrawable(R.drawable.radius_btn_default, null)
            }else if (sex == "NULL"  || sex =="NA"){
                findViewById<Button>(R.id.aa_save_btn).background = resources.getDrawable(R.drawable.radius_btn_default, null)
            }else{
                findViewById<Button>(R.id.aa_save_btn).background = resources.getDrawable(R.drawable.radius_btn_default, null)
            }
        }
    }

    /**
     * Uses the fields as last read, which updateData refreshes before calling. It returns true
     * only when every check passes and shows a toast for the first rule that fails.
     */
    private fun validationData(): Boolean {
        if (ingorePassword){
            if (firstName == "" || lastName == "" || birth == "" || sex == "" || country == "") {
                // The toast is skipped when birth or sex holds "NULL" or "NA". The method still
                // returns false.
                if ((birth != "NULL" && birth != "NA") && (sex != "NULL" && sex != "NA")) {
                    Toast.makeText(this, getString(R.string.input_info), Toast.LENGTH_LONG).show()
                }
                return false
            }else{
                return true
            }
        }else{
            // Fails silently when the password pair never matched.
            if (!matchPassword) {
                return false
            }

            // Requires at least 8 characters, so "Abc1234" (7 characters) is rejected.
            if (newPW!!.length <= 7) {
                Toast.makeText(this, getString(R.string.pw_cha), Toast.LENGTH_LONG).show()
                return false
            }

            if (newPW != rePW) {
                Toast.makeText(this, getString(R.string.input_wrong_pw), Toast.LENGTH_LONG).show()
                return false
            }

            // By this point rePW equals newPW, so this checks the new password. A password with no
            // digit is rejected.
            if (Pattern.matches("[^0-9]+", rePW)) { // no number
                Toast.makeText(this, getString(R.string.pw_need_nb), Toast.LENGTH_LONG).show()
                return false
            }

            // isLowerChecker("ABCD1234") is false because uppercasing changes nothing. "abcd1234"
            // passes this check but then fails the uppercase check.
            if (!isLowerChecker(newPW!!)) {
                Toast.makeText(this, getString(R.string.pw_need_lc), Toast.LENGTH_LONG).show()
                return false
            }

            if (!isUpperChecker(newPW!!)) {
                Toast.makeText(this, getString(R.string.pw_need_uc), Toast.LENGTH_LONG).show()
                return false
            }

            // Reached only after every password rule passes, so the new-password fields are still
            // listed here alongside the profile fields.
            if (firstName == "" || lastName == "" || newPW == "" || rePW == "" || birth == "" || sex == "" || country == "") {
                if ((birth != "NULL" && birth != "NA") && (sex != "NULL" && sex != "NA")) {
                    Toast.makeText(this, getString(R.string.input_info), Toast.LENGTH_LONG).show()
                }
                return false
            }else{
                return true
            }
        }
    }

    /**
     * Re-reads the editable fields, validates them, and on success sends them. uEmail, sex and
     * country are not re-read here.
     */
    fun updateData() {
        firstName = findViewById<EditText>(R.id.aa_fname_et).text.toString()
        lastName = findViewById<EditText>(R.id.aa_lname_et).text.toString()

        newPW = findViewById<EditText>(R.id.aa_newpw_et).text.toString()
        rePW = findViewById<EditText>(R.id.aa_repw_et).text.toString()
        birth = findViewById<EditText>(R.id.aa_birth_et).text.toString()

        val result = validationData()
        if (result) {
            val userAttributes = HashMap<String, String>()
            // uEmail comes from the last validationDataNoMSG or updateUI. Like the other !! values
            // here, a null throws.
            userAttributes["email"] = uEmail!!

            // The names go into both the custom and the standard attributes with the same values.
            userAttributes["custom:USER_GIVEN_NAME"] = firstName!!
            userAttributes["custom:USER_FAMILY_NAME"] = lastName!!

            userAttributes["given_name"] = firstName!!
            userAttributes["family_name"] = lastName!!

            userAttributes["custom:USER_GENDER"] = sex!!
            // "19900131" is sent as "1990-01-31".
            userAttributes["custom:USER_BIRTHDAY"] = changeBirth(birth!!)
            userAttributes["locale"] = country!!

            if (!providerLogin){
                val client = AWSMobileClient.getInstance()
                client.updateUserAttributes(userAttributes, UpdateDataCallback(this))

            }else{
                updateUserAPI()
            }
        } else {
            // Enables the save button again, because the click handler disabled it before
            // validation failed.
            findViewById<Button>(R.id.aa_save_btn).isEnabled = true
        }
    }

    private fun checkCurrentPW() {
        curPW = findViewById<EditText>(R.id.aa_pw_et).text.toString()

        if (ingorePassword){
            updateData()
        }else{
            val client = AWSMobileClient.getInstance()
            // Signing in with the stored email and the typed current password tests that password.
            // CheckCurrentPwCallback receives the outcome.
            client.signIn(uEmail, curPW, null, CheckCurrentPwCallback(this))
        }
    }

    /**
     * Sends curPW and newPW as last read from the form. ChangePwCallback receives the result.
     */
    fun changePW() {
        AWSMobileClient.getInstance().changePassword(curPW, newPW, ChangePwCallback())
    }

    // Turns "yyyyMMdd" into "yyyy-MM-dd"
    private fun changeBirth(birth:String):String{
        // "19900131" becomes "1990-01-31". Any other length is returned unchanged, so "1990-01-31"
        // stays as it is.
        if (birth.length == 8){
            var year = birth.substring(0,4)
            var month = birth.substring(4,6)
            var day = birth.substring(6,8)

            return "$year-$month-$day"
        }else{
            return birth
        }
    }

    private fun isLowerChecker(str: String): Boolean {
        // True when uppercasing newPW changes it, meaning it has at least one character with a
        // distinct uppercase form.
        return str != newPW!!.toUpperCase()
    }

    private fun isUpperChecker(str: String): Boolean {
        // True when lowercasing newPW changes it. "abcd1234" gives false.
        return str != newPW!!.toLowerCase()
    }


    private fun deleteAccount(){
        // The tag is DELETE_ACCOUNT. The body and buttons come from whatever the receiver last
        // set.
        tDialog?.show(supportFragmentManager, "DELETE_ACCOUNT")
    }

    override fun onPositiveBtnClicked(data: Int) {
        // Only this exact value from the dialog triggers deletion. Any other value does nothing.
        if (data == 1234){
            deleteUserAPI()
        }
    }

    override fun onNegativeBtnClicked() {
    }

    override fun onDataBtnClicked(data: String) {
    }

    override fun onResume() {
        super.onResume()
        // The same receiver is registered twice, once for each action.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(localBroadCastReceiver!!, IntentFilter("WRONG_PW"))

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(localBroadCastReceiver!!, IntentFilter("DELETE_ACCOUNT"))
    }

    override fun onStop() {
        super.onStop()

        if (localBroadCastReceiver != null){
            // One unregister call removes the receiver from both filters it was registered under.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadCastReceiver!!)
        }
    }

    /**
     * Rewrites tDialog's body and buttons according to the broadcast action.
     */
    inner class LocalBroadCastReceiver: BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action != null) {
                // For a wrong password, it sets the message and a single confirm button.
                if (intent.action == "WRONG_PW"){
                    if (tDialog!= null){
                        tDialog!!.setBody(getString(R.string.pw_wrong))
                    }

                   if (tDialog!= null){
                        tDialog!!.setPositiveButton(getString(R.string.confirm))
                   }


                }else if (intent.action == "DELETE_ACCOUNT"){

                    // For deletion, it sets the warning text, cancel and delete buttons, and then
                    // calls changeBtnColor.
                    if (tDialog!= null){
                        tDialog!!.setBody(getString(R.string.delete_account))
                    }

                    if (tDialog!= null){
                        tDialog!!.setNegativeButton(getString(R.string.cancel))
                    }

                    if (tDialog!= null){
                        tDialog!!.setPositiveButton(getString(R.string.delete))
                    }

                    if (tDialog!= null){
                        tDialog!!.changeBtnColor()
                    }
                }
            }
        }
    }

    fun updateUserAPI() {
        // Builds a request map of action, method and profile fields, serializes it with Gson, and
        // sends it through userApiWorker on the IO dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            val gson = Gson()
            val requestObject: MutableMap<String, Any> = HashMap<String, Any>()
            requestObject["type_action"] = "APP_USER"
            requestObject["FROM"] = "APP"
            requestObject["METHOD"] = "U"
            requestObject["USER_ID"] = uEmail!!
            requestObject["USE_OLD_FLAG_C"] = false
            requestObject["FAMILY_NAME"] = lastName!!
            requestObject["GIVEN_NAME"] = firstName!!
            requestObject["GENDER"] = sex!!
            requestObject["BIRTHDAY"] = changeBirth(birth!!)
            requestObject["LOCALE"] = country!!

            // These preferences are written before the request is sent, so they change whatever
            // the response is.
            PreferenceManager.setString(context, "GIVEN_NAME", firstName)
            PreferenceManager.setString(context, "FAMILY_NAME", lastName)
            PreferenceManager.setString(context, "GENDER", sex)
            PreferenceManager.setString(context, "BIRTHDAY", changeBirth(birth!!))
            PreferenceManager.setString(context, "LOCALE", country)

            val json = gson.toJson(requestObject)

            // async followed at once by await runs userApiWorker and waits for its result inside
            // this coroutine. The activity finishes only on a non-null result.
            val job = async { userApiWorker(json) }
            val res = job.await()

            if(res != null) {
                finish()
            }
        }
    }

    private fun deleteUserAPI() {
        // deleteUserApiWork runs on the IO dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            deleteUserApiWork()
        }
    }

    /**
     * Backs the country spinner with a count one below the array size, so the last entry is not
     * listed as a row.
     */
    class CountryAdapter : ArrayAdapter<Any> {
        constructor(context: Context, resource: Int, objects: Array<Any>) : super(context, resource, objects) {}
        override fun getCount(): Int {
            val count = super.getCount()
            // 250 names give 249 rows. An empty array stays at 0 rather than going negative.
            return if (count > 0) count - 1 else count
        }
    }
}
