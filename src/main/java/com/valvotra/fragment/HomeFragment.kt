/*
 * Drives the home screen that starts, stops and times a remote cleaning run by posting JSON
 * requests and mirroring the run on two buttons and a countdown. When the view is created, it
 * restores the running flag and the set time from PreferenceManager, wires the buttons, and reads
 * the user's email and device IDs in a background coroutine that every later request relies on.
 * Each command is a PostREQObject whose type_action ("6" time set, "7" start, "8" stop) decides,
 * in apiTaskCoroutine, which UI change follows a successful reply. The IS_RUNNING, START_C_TIME
 * and SET_C_TIME preferences are shared state: onResume calls checkCleaning to resume or end a
 * countdown from them, and onStop unregisters the broadcast receiver and cancels the countdown.
 */
package com.valvotra.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amazonaws.mobile.client.AWSMobileClient
import com.valvotra.PreferenceManager
import com.valvotra.R
import com.valvotra.dialog.CustomDialogListener
import com.valvotra.dialog.TimerDialogFragment
import com.valvotra.http.PostREQObject
import com.valvotra.http.RequestHandler
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Bundle keys that newInstance uses to store the two arguments and onCreate uses to read them
 * back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [HomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HomeFragment : Fragment(), CustomDialogListener {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * countdownJob holds the live countdown so stopCleaningUI, onStop and checkCleaning can cancel
     * it. readUserJob lets checkCleaning wait for the user read before it sends a stop.
     */
    private var countdownJob: Job? = null
    private var readUserJob: Job? = null

    // 시작 시 액션 버튼  상태 조정
    internal lateinit var hf_time_btn: ImageButton
    internal lateinit var hf_start_btn: Button
    private var timerDialog: TimerDialogFragment? = null
    /**
     * Mirrors the IS_RUNNING preference, and the start button uses it to choose between a start
     * request and a stop request.
     */
    internal var isRunning = false
    private var localBroadcastReceiver: BroadcastReceiver? = null

    // 사용자 정보
    internal var uEmail: String? = null
    internal var stnDeviceID: String? = null
    internal var conDeviceID: String? = null
    /**
     * Cleaning time in seconds. The value 3 is only a default until onCreateView or initRunningUI
     * loads SET_C_TIME.
     */
    private var settedTime = 3
    /**
     * Fades a tapped button from full opacity to 0.8. Both buttons share this one animation.
     */
    private var buttonEffect = AlphaAnimation(1f, 0.8f)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_home, container, false)

        // Created here but registered only in onResume, so a "TIMER" broadcast sent before the
        // first resume is not received.
        localBroadcastReceiver = LocalBroadCastReceiver()

        // set cleaning info
        isRunning = PreferenceManager.getBoolean(activity, "IS_RUNNING")
        // A stored value of -1 is treated as no saved time, which leaves settedTime at its
        // default.
        if (PreferenceManager.getInt(activity, "SET_C_TIME") != -1)
            settedTime = PreferenceManager.getInt(activity, "SET_C_TIME")
        hf_time_btn = view.findViewById(R.id.hf_time_btn)
        hf_start_btn = view.findViewById(R.id.hf_start_btn)
        // While idle, the buttons show the connecting state and stay disabled until readUserAPI
        // finishes. While running, checkCleaning in onResume sets the running UI instead.
        if (!isRunning) {
            disableBtnUI()
        }


        /* Set PopupDialog */
        timerDialog = TimerDialogFragment()
        // The fragment itself receives the dialog's button callbacks, and onPositiveBtnClicked
        // turns the chosen value into a time-set request.
        timerDialog!!.setDialogListener(this)

        hf_time_btn.setOnClickListener {
            it.startAnimation(buttonEffect)
            makeTimerDialog()
        }
        hf_start_btn.setOnClickListener { v ->
            v.startAnimation(buttonEffect)
            if (checkConnection()) {
                if (isRunning) {
                    stopCleaningAPI()
                } else {
                    startCleanAPI()
                }
            }
        }

        // Called after the listeners are set. Until it completes, uEmail and stnDeviceID are null.
        readUserAPI()
        return view
    }

    /**
     * 사용자 정보 조회 결과에 따라 연결 상태 변환
     */
    private fun readUserAPI() {
        // Runs on the IO dispatcher because the attribute lookup and sendPost both block. UI
        // changes are posted back with launch(Dispatchers.Main).
        readUserJob = CoroutineScope(Dispatchers.IO).launch {
            val awsMobileClient = AWSMobileClient.getInstance()
            // uEmail is set from the signed-in user's email attribute and is used as USER_ID in
            // every request. Without it no request is sent.
            uEmail = runCatching { awsMobileClient.userAttributes["email"] }.getOrNull()

            // The request body is a flat JSON object built from the four keys below.
            val gson = Gson()
            val hashMap = HashMap<String, String>()
            hashMap["type_action"] = "APP_USER"
            hashMap["FROM"] = "APP"
            hashMap["METHOD"] = "R"
            hashMap["USER_ID"] = uEmail ?: return@launch

            val userObjectJson = gson.toJson(hashMap)

            val url = "https://api.example/v1/device-resource"
            // Awaiting right after async makes the call sequential. A null result from sendPost
            // takes the failure branch below.
            val deferred = async {
                RequestHandler.sendPost(url, userObjectJson)
            }
            val textResult = deferred.await()

            if (textResult != null) {
                // The reply is read as a JSON object that holds both ID keys. A body without them
                // throws here and never reaches the UI updates.
                val jsonResult = JsonParser().parse(textResult)
                val jsonObj = jsonResult.asJsonObject

                if (jsonObj != null) {
                    // stnDeviceID is sent as VALVOTRA_UDID_S in every later request. conDeviceID is
                    // only stored.
                    stnDeviceID = jsonObj.get("VALVOTRA_UDID_S").asString
                    conDeviceID = jsonObj.get("VALVOTRA_UDID_C").asString
                }

                /* Change UI Connect State */
                launch(Dispatchers.Main) {
                    // The view is gone once the user has left the screen.
                    if (view == null) return@launch
                    // Shows the ready text and enables both buttons. enableBtnUI resets the start
                    // button label only when idle, so a running session keeps its Stop label.
                    if (requireView().findViewById<TextView>(R.id.rf_noc_times) != null) {
                        requireView().findViewById<TextView>(R.id.rf_noc_times).setText(R.string.cleaning_ready)
                    }
                    hf_time_btn.isEnabled = true
                    hf_start_btn.isEnabled = true
                    if (!isRunning)
                        enableBtnUI()
                }

            } else {
                /* Change UI Connect State */
                launch(Dispatchers.Main) {
                    // On a null reply, both buttons are disabled and stay that way until a later
                    // call enables them.
                    if (view == null) return@launch
                    if (requireView().findViewById<TextView>(R.id.rf_noc_times) != null) {
                        requireView().findViewById<TextView>(R.id.rf_noc_times).text = "Connection Failed"
                    }
                    hf_time_btn.isEnabled = false
                    hf_start_btn.isEnabled = false
                }
            }
        }
    }


    private fun checkConnection(): Boolean {
        return true
    }

    private fun saveRunningState() {

    }

    /**
     * 화면 생성 시 상태에 따른 화면 표시의 변경, 클리닝 중이면 남은 클리닝 시간을 계산하여 UI 생성
     */
    private fun checkCleaning() {
        if (isRunning) {
            // START_C_TIME is in epoch milliseconds and is written by startClean.
            val sTime = PreferenceManager.getLong(activity, "START_C_TIME")
            val cTime = System.currentTimeMillis()
            // SET_C_TIME is kept in seconds and scaled to milliseconds to compare with
            // START_C_TIME. For example, 180 becomes 180,000.
            // With no stored time (-1) the cleaning was started with 180.
            val setTime = ((PreferenceManager.getInt(activity, "SET_C_TIME").takeIf { it != -1 } ?: 180) * 1000).toLong()
            // When the set time has fully passed while away from this screen, the stop request is
            // sent once the user's IDs are read, instead of resuming the countdown.
            if ((cTime - sTime) >= setTime) {
                // 종료 시간 경과 시 클리닝 종료
                isRunning = false
                // Runs on the main dispatcher because stopCleaningAPI touches the start button.
                // The join returns at once if the read has already finished.
                CoroutineScope(Dispatchers.Main).launch { readUserJob?.join(); stopCleaningAPI() }
            } else {
                // 클리닝 중일 때 화면을 재생하고, 남은 시간을 계산
                isRunning = true
                setRunningUI()
                // Example: a run started 100 s ago with 180 s set gives remainTime 80 and i 80, so
                // the ticks show 79 down to 0 before the stop request.
                var remainTime = ((sTime + setTime) - cTime) / 1000
                val i: Int = remainTime.toInt()
                // The countdown runs on the main dispatcher because each tick writes to a view. A
                // countdown still running from before is replaced.
                countdownJob?.cancel()
                // The Dispatchers.Main passed to launch replaces the IO dispatcher of the scope.
                countdownJob = CoroutineScope(Dispatchers.IO).launch(Dispatchers.Main) {
                    val initTask = async {
                        for (e in 0 until i) {
                            // requireView throws once the view is gone. onStop cancels this job so
                            // the ticks end when the screen is left.
                            requireView().findViewById<TextView>(R.id.hf_time_tv).text = formatDuration(--remainTime)
                            delay(1000)
                        }
                    }
                    initTask.await()
                    // After the last tick, the stop request is sent without the user pressing
                    // Stop.
                    stopCleaningAPI()
                }
            }
        }
    }


    // --------------API FUNCTIONS --------------------//
    /************************
     * API Call Functions
     ***********************/
    private fun apiTaskCoroutine(postREQObject: PostREQObject, url: String) {
        // Shared by the start, stop and time-set calls. Gson serialises the whole PostREQObject as
        // the request body.
        CoroutineScope(Dispatchers.IO).launch {
            val gson = Gson()
            val userObjectJson = gson.toJson(postREQObject)
            val deferred: Deferred<String?> = async {
                RequestHandler.sendPost(url, userObjectJson)
            }
            val finalResponse = deferred.await()
            // Posted before the reply is examined, so the start button becomes clickable again on
            // every outcome.
            launch(Dispatchers.Main) { hf_start_btn.isClickable = true }
            if (finalResponse != null) {

                // "203" and "204" are reply bodies compared as strings. Either one shows a toast
                // and resets the buttons to the idle Start state, whatever the request was.
                if (finalResponse == "203") {
                    /* Change UI Connect State */
                    launch(Dispatchers.Main) {
                        Toast.makeText(activity, "Check Station", Toast.LENGTH_LONG).show()
                        enableBtnUI()
                    }

                } else if (finalResponse == "204") {
                    /* Change UI Connect State */
                    launch(Dispatchers.Main) {
                        Toast.makeText(activity, "Check Valvotra Connection", Toast.LENGTH_LONG).show()
                        enableBtnUI()
                    }

                } else {
                    // Any other non-null body counts as success, and the request's type_action
                    // picks the follow-up. For "7", initRunningUI starts the countdown before
                    // startClean stores the start time. An action that matches no branch changes
                    // nothing.
                    launch(Dispatchers.Main) {
                        when (postREQObject.type_action) {
                            "7" -> {
                                // 클리닝 시작
                                initRunningUI()
                                startClean()
                            }
                            "8" -> {
                                // 클리닝 종료
                                stopCleaningUI()
                            }
                            "6" -> {
                                // 시간 설정
                                enableBtnUI()
                            }
                        }
                    }
                }
            } else {
                // 값 못 받은 경우
                launch(Dispatchers.Main) {
                    Toast.makeText(activity, "Check Valvotra Connection", Toast.LENGTH_LONG).show()
                    enableBtnUI()
                }
            }
        }
    }

    // --------------[TIME] API Call Function -------------- //
    private fun changeCleanAPI(data: Int) {
        // Builds the time-set request. data is sent unchanged as S_CLEAN_TIMESET, and TIMESTAMP is
        // in epoch seconds, unlike the milliseconds in START_C_TIME.
        var rPostObj = PostREQObject()
        rPostObj.type_action = "6"
        rPostObj.USER_ID = uEmail
        rPostObj.VALVOTRA_UDID_S = stnDeviceID
        rPostObj.S_CLEAN_TIMESET = data
        rPostObj.TIMESTAMP = (System.currentTimeMillis() / 1000)
        // Buttons stay disabled until the reply handler in apiTaskCoroutine enables them again.
        disableBtnUI()
        apiTaskCoroutine(rPostObj, "https://api.example/v1/device-resource")

    }

    /********************
     * Change Button UI function
     ********************/
    internal fun initRunningUI() {
        setRunningUI()
        // With no stored time (-1) the start request sent 180.
        settedTime = PreferenceManager.getInt(activity, "SET_C_TIME").takeIf { it != -1 } ?: 180
        // One extra tick: with 180 s set, the loop runs 181 times and shows 179 down to -1, and
        // formatDuration renders -1 as "00:00".
        val _time = settedTime + 1
        var remainTime = settedTime.toLong()
        countdownJob = CoroutineScope(Dispatchers.Main).launch {
            val initTask = async {
                for (e in 0 until _time) {
                    requireView().findViewById<TextView>(R.id.hf_time_tv).text = formatDuration(--remainTime)
                    delay(1000)
                }
            }
            initTask.await()
            stopCleaningAPI()
        }
    }

    private fun setRunningUI() {
        // Shows the countdown container and hides the status text. The start button becomes a Stop
        // button and stays enabled so the run can be stopped.
        requireView().findViewById<LinearLayout>(R.id.hf_hide_container).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.rf_noc_times).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.hf_device_img).setImageResource(R.drawable.device_on2)
        hf_start_btn.setBackgroundResource(R.drawable.radius_btn_off)
        hf_start_btn.text = getString(R.string.stop)
        hf_start_btn.isEnabled = true
    }


    /********************
     * API를 통한 VALVOTRA CLEANING START
     ********************/
    internal fun startClean() {
        // Persisting IS_RUNNING and START_C_TIME lets checkCleaning rebuild or end the countdown
        // after the fragment is recreated.
        isRunning = true
        PreferenceManager.setBoolean(activity, "IS_RUNNING", isRunning)
        val sTime = System.currentTimeMillis()
        PreferenceManager.setLong(activity, "START_C_TIME", sTime)
        hf_start_btn.isEnabled = true
    }

    private fun startCleanAPI() {
        disableBtnUI()
        var rPostObj = PostREQObject()
        rPostObj.type_action = "7"
        rPostObj.USER_ID = uEmail
        rPostObj.VALVOTRA_UDID_S = stnDeviceID
        // A stored -1 means no time was saved, so 180 seconds is sent, the same fallback that
        // checkCleaning and initRunningUI use.
        if (PreferenceManager.getInt(activity, "SET_C_TIME") == -1) {
            rPostObj.S_CLEAN_TIMESET = 180
        } else {
            rPostObj.S_CLEAN_TIMESET = PreferenceManager.getInt(activity, "SET_C_TIME")
        }
        rPostObj.TIMESTAMP = (System.currentTimeMillis() / 1000)
        rPostObj.S_CLEAN_ONOFF = true
        rPostObj.S_UVC_ONOFF = false
        apiTaskCoroutine(rPostObj, "https://api.example/v1/device-resource")
    }


    /**
     * Called by the Stop button and by both countdowns when they finish. The time is sent as 0
     * with both switches off.
     */
    internal fun stopCleaningAPI() {
        var rPostObj = PostREQObject()
        rPostObj.type_action = "8"
        rPostObj.USER_ID = uEmail
        rPostObj.VALVOTRA_UDID_S = stnDeviceID
        rPostObj.S_CLEAN_TIMESET = 0
        rPostObj.TIMESTAMP = (System.currentTimeMillis() / 1000)
        rPostObj.S_CLEAN_ONOFF = false
        rPostObj.S_UVC_ONOFF = false
        // Only the start button is disabled here. The reply handler enables it again through
        // stopCleaningUI or enableBtnUI.
        hf_start_btn.isEnabled = false
        apiTaskCoroutine(rPostObj, "https://api.example/v1/device-resource")
    }

    /* -------------------------- /[UI] Change Button UI function --------------------------*/

    // 정지 명령에 의한 클리닝 종료
    internal fun stopCleaningUI() {
        requireView().findViewById<LinearLayout>(R.id.hf_hide_container).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.rf_noc_times).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.hf_device_img).setImageResource(R.drawable.device_on1)
        hf_start_btn.setBackgroundResource(R.drawable.radius_btn_default)
        hf_start_btn.text = getString(R.string.start)
        // Cancelling the countdown means a manual stop is not followed later by a second,
        // countdown-driven stop request.
        countdownJob?.cancel()

        isRunning = false
        hf_time_btn.isEnabled = true
        hf_start_btn.isEnabled = true
        // Clearing IS_RUNNING stops checkCleaning from restoring the running UI on the next
        // resume. START_C_TIME is left as it is.
        PreferenceManager.setBoolean(activity, "IS_RUNNING", isRunning)
    }

    /**
     * Idle state, used after rejected or failed replies, after a time change, and once the user
     * read succeeds while idle.
     */
    internal fun enableBtnUI() {
        hf_start_btn.setBackgroundResource(R.drawable.radius_btn_default)
        hf_start_btn.text = getString(R.string.start)
        hf_time_btn.isEnabled = true
        hf_start_btn.isEnabled = true
    }

    /**
     * Connecting state shown while a request is in flight. Both buttons are disabled so a second
     * request cannot be sent.
     */
    private fun disableBtnUI() {
        hf_start_btn.setBackgroundResource(R.drawable.radius_btn_off)
        hf_start_btn.text = getString(R.string.connecting)
        hf_time_btn.isEnabled = false
        hf_start_btn.isEnabled = false
    }


    private fun updateUI() {

    }


    /**
     * Formats seconds for the countdown: -5 gives "00:00", 7 gives "00:07" and 42 gives "00:42".
     * Values of 60 and over go to DateUtils.formatElapsedTime, so 125 gives "2:05".
     */
    internal fun formatDuration(seconds: Long): String {
        if (seconds < 0)
            return "00:00"
        else if (seconds < 10) {
            return "00:0$seconds"
        } else if (seconds in 11..59)
            return "00:$seconds"
        else
            return DateUtils.formatElapsedTime(seconds)
    }

    /**
     * An inner class, so onReceive can reach the timerDialog of the fragment.
     */
    inner class LocalBroadCastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == null)
                return
            // Only the "TIMER" action is handled, and it calls setInit on the timer dialog.
            if (intent.action == "TIMER") {
                timerDialog!!.setInit()
            }

        }

    }


    /**************************
     * SHOW MAKE DIALOG FRAGMENT
     **************************/
    private fun makeTimerDialog() {
        // Every tap shows the same dialog instance, created in onCreateView and tagged "TIMER".
        timerDialog!!.show(fragmentManager!!, "TIMER")
    }


    //--------------- CUSTOM INTERFACE FUNCTION -----------------------//
    override fun onPositiveBtnClicked(data: Int) {
        // The value chosen in the dialog goes straight into a time-set request.
        changeCleanAPI(data)
    }

    override fun onDataBtnClicked(data: String) {

    }

    override fun onNegativeBtnClicked() {

    }


    override fun onResume() {
        super.onResume()
        val iFilter = IntentFilter()
        iFilter.addAction("TIMER")
        // Registered on every resume and unregistered on every stop, which keeps the two calls
        // paired.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(localBroadcastReceiver!!, iFilter)
        // Runs after the view exists, because checkCleaning writes to views through requireView.
        checkCleaning()
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(localBroadcastReceiver!!)
        // Cancelling also drops the stop request the countdown would send at its end.
        // checkCleaning recomputes the remaining time on the next resume.
        countdownJob?.cancel()
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment HomeFragment.
         */
        @JvmStatic
        fun newInstance(param1: String?, param2: String?) =
            HomeFragment().apply {
                // Arguments are kept in a Bundle so they survive fragment recreation, which
                // constructor parameters would not.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
