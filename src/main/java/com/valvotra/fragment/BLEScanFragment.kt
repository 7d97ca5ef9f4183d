/*
 * Shows a pulsing scan animation and a status line for Bluetooth scanning. onAttach accepts only a
 * FragmentInteractionListener host, and onCreateView binds the PulseView and status text and then
 * reports this fragment's name to that host. startPulse and scanComplete are public calls that
 * switch the display between the scanning and finished states. Both use safe calls, so before
 * onCreateView they do nothing. The two string arguments are copied into fields in onCreate.
 */
package com.valvotra.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valvotra.R
import com.valvotra.interface_.FragmentInteractionListener
import com.gigamole.library.PulseView
import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

private const val f_name = "BLEScanFragment"

/**
 * A simple [Fragment] subclass.
 * Use the [BLEScanFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BLEScanFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: FragmentInteractionListener? = null

    private var pulseView: PulseView? = null

    private var ef_status_tv: TextView? = null
    private var rf_back_btn: ImageButton? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater!!.inflate(R.layout.fragment_blescan, container, false)
        pulseView = view.findViewById(R.id.pf_pulse_view)
        ef_status_tv = view.findViewById(R.id.ef_status_tv)
        // Relies on onAttach having already run, which the fragment lifecycle ensures before
        // onCreateView; !! throws if no listener was set.
        listener!!.getFragmentName(f_name)
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Resets the status text, then sets up three pulse rings at full opacity, sized by height,
     * around a 500 by 500 Bluetooth icon before starting the pulse.
     */
    fun startPulse() {
        ef_status_tv?.setText(R.string.scan_devices)
        pulseView?.setPulseColor(Color.rgb(108,91,213))
        pulseView?.setPulseCount(3)
        pulseView?.setAlpha(1.0f)
        pulseView?.setPulseMeasure(PulseView.PulseMeasure.HEIGHT)
        pulseView?.setIconHeight(500)
        pulseView?.setIconWidth(500)
        pulseView?.setIconRes(R.drawable.c_bluetooth_w_svg)
        pulseView?.startPulse()
    }

    /**
     * Only swaps the icon for a check mark and changes the text; nothing here stops the pulse.
     */
    fun scanComplete() {
        pulseView?.setIconRes(R.drawable.c_check_w_svg)
        ef_status_tv?.setText(R.string.scan_complete)
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
    }
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment BLEScanFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            BLEScanFragment().apply {
                // Both strings go under ARG_PARAM1 and ARG_PARAM2, so onCreate can read them back
                // when the fragment is created or re-created.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
