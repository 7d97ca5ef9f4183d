/*
 * Shows a dialog where the user picks a timer length of one, three or five minutes by tapping a
 * circular dial, then confirms it to a listener and saves it under "SET_C_TIME". onCreateView
 * builds the views, wires the clicks, sends a local "TIMER" broadcast and loads any saved time.
 * Each tap on the dial calls setNewTime, which advances curSetTime and animates the dial in ten 20
 * ms steps. setDialogListener must be called before the positive button is pressed.
 * setNegativeButton and setInit need the views, so they only work after onCreateView.
 */
package com.valvotra.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.valvotra.CircleAlarmTimerView
import com.valvotra.PreferenceManager
import com.valvotra.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TimerDialogFragment : DialogFragment(), View.OnClickListener {
    private lateinit var rootView: View
    private lateinit var tdg_container : ConstraintLayout
    private lateinit var circleTimer : CircleAlarmTimerView
    private lateinit var tdg_n_btn : Button
    private lateinit var tdg_p_btn : Button
    private lateinit var tgd_time_tv : TextView
    private lateinit var customListener : CustomDialogListener
    /**
     * The length in seconds, defaulting to 180 (three minutes); only 60, 180 and 300 have a case
     * in setNewTime and setInit.
     */
    private var curSetTime = 180
    /**
     * Dims a clicked view to 80% opacity as touch feedback.
     */
    private var buttonEffect = AlphaAnimation(1f, 0.8f)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // activity!! throws if the fragment is not attached to an activity.
        rootView = activity!!.layoutInflater.inflate(R.layout.fragment_timer_dialog,null)
        tdg_container = rootView.findViewById(R.id.tdg_container)
        circleTimer = rootView.findViewById(R.id.circleTimer)
        tdg_n_btn = rootView.findViewById(R.id.tdg_n_btn)
        tdg_p_btn = rootView.findViewById(R.id.tdg_p_btn)
        tgd_time_tv = rootView.findViewById(R.id.tgd_time_tv)

        tdg_n_btn.setOnClickListener(this)
        tdg_p_btn.setOnClickListener(this)
        circleTimer.setOnClickListener(this)
        circleTimer.isClickable =true
        // Sends a local broadcast with action "TIMER" each time the dialog view is created.
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("TIMER"))

        // A stored value of -1 is treated as nothing saved, so the 180 default stays.
        if(PreferenceManager.getInt(activity,"SET_C_TIME") != -1){
            curSetTime = PreferenceManager.getInt(activity,"SET_C_TIME")
        }

        // The title feature has to be requested here, before the dialog's window gets its content.
        dialog!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog!!.getWindow()!!.requestFeature(Window.FEATURE_NO_TITLE);
        setDialogSize()

        return rootView
    }

    override fun onClick(v: View?) {
        v?.startAnimation(buttonEffect)
        when(v?.id){
            R.id.tdg_p_btn->{
                // Passes the chosen seconds to the listener and saves them so the next dialog
                // starts from the same choice; an unset customListener throws here.
                customListener.onPositiveBtnClicked(curSetTime)
                PreferenceManager.setInt(activity,"SET_C_TIME",curSetTime)
                dismiss()
            }
            R.id.tdg_n_btn->{
                dismiss()
            }
            R.id.circleTimer-> {
                setNewTime()
            }
        }
    }

    // Cycles 1 -> 3 -> 5 -> 1 minutes and animates the dial to the new position
    fun setNewTime(){
        // For a curSetTime outside 60, 180 and 300, nothing changes and the animation sets the
        // dial to 0 ten times.
        var sRad = 0f
        var eRad = 0f
        when(curSetTime){
            60-> {
                curSetTime = 180
                sRad = 2.2f
                eRad = 2.1f
                tgd_time_tv.text = "3"
            }
            180-> {
                curSetTime = 300
                sRad = 4.4f
                eRad = 2.1f
                tgd_time_tv.text = "5"
            }
            300-> {
                curSetTime = 60
                sRad = 0f
                eRad = 2.1f
                tgd_time_tv.text = "1"
            }
        }
        // Runs on the main dispatcher because setCurrentRadian changes a view.
        CoroutineScope(Dispatchers.Main).launch {
            for(i in 0..<10){
                // Each step adds 0.21 rad, reaching sRad + 1.89 at i = 9; for sRad 4.4 that is
                // 6.29, so the clamp below holds it at 6.28, about one full turn.
                var t = sRad + (eRad/10f)*i
                if(t > 6.28f) t = 6.28f
                circleTimer.setCurrentRadian( t )
                delay(20)
            }
        }
    }

    fun setDialogSize(){
        val displayMetrics = context!!.resources.displayMetrics
        val w = displayMetrics.widthPixels
        val h = displayMetrics.heightPixels
        // On a 1080 px wide screen the container gets a minimum width of 864 px.
        tdg_container.minWidth = (w*0.8).toInt()
    }

    fun setNegativeButton(text: String){
        tdg_p_btn.setBackgroundResource(R.drawable.radius_dialog_right)
        tdg_n_btn.setBackgroundResource(R.drawable.radius_dialog_left)
        // view!! throws if called before onCreateView has returned.
        val v : View = view!!.findViewById(R.id.tdg_vertical)
        v.visibility = View.VISIBLE
        tdg_n_btn.text = text
        tdg_n_btn.visibility = View.VISIBLE
        tdg_n_btn.setOnClickListener(this)
    }

    fun setDialogListener(dialogListener: CustomDialogListener){
        customListener = dialogListener
    }

    /**
     * Shows the current curSetTime on the dial and label without advancing it, using the same
     * sweep as setNewTime.
     */
    fun setInit(){
        var sRad = 0f
        var eRad = 0f
        when(curSetTime){
            180-> {
                curSetTime = 180
                sRad = 2.2f
                eRad = 2.1f
                tgd_time_tv.text = "3"
            }
            60-> {
                curSetTime = 60
                sRad = 0f
                eRad = 2.1f
                tgd_time_tv.text = "1"
            }
            300-> {
                curSetTime = 300
                sRad = 4.4f
                eRad = 2.1f
                tgd_time_tv.text = "5"
            }
        }
        // The IO scope is overridden by Dispatchers.Main, so the loop runs on the main thread.
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.Main) {
            for(i in 0..<10){
                var t = sRad + (eRad/10f)*i
                if(t > 6.28f) t = 6.28f
                circleTimer.setCurrentRadian( t )
                delay(20)
            }
        }
    }
}
