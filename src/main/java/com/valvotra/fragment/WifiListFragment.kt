/*
 * Lists nearby Wi-Fi networks inside PairingActivity and lets the user pick one SSID to pass back
 * to that activity. onCreateView binds the views, runs checkWifi, and wires the back, rescan and
 * save buttons. checkWifi either shows the Wi-Fi-off panel or shows a spinner and asks the
 * activity to scan. updateWifiList appends a received list to the list shared with WifiScanAdapter
 * and hides the spinner. The adapter's click callback records the chosen SSID, which the save
 * button forwards to the activity.
 */
package com.valvotra.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvotra.PairingActivity
import com.valvotra.R
import com.valvotra.adapters.WifiScanAdapter

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class WifiListFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    private lateinit var wifiRecyclerView: RecyclerView
    private lateinit var wifiManager: WifiManager
    private lateinit var wifiScanAdapter: WifiScanAdapter
    private lateinit var fw_hide_content: ConstraintLayout
    private lateinit var fw_h_img1: ImageView
    private lateinit var fw_h_text1: TextView
    private lateinit var fw_h_text2: TextView
    private lateinit var wf_rescan_btn: Button
    private lateinit var wf_save_btn: Button
    private lateinit var fw_back_btn: ImageView
    private lateinit var fw_loading: ProgressBar
    /**
     * The adapter is given this same ArrayList instance. It must therefore be changed in place
     * with clear and addAll. Reassigning it would leave the adapter showing the old list.
     */
    private var wifiList = ArrayList<String>()
    /**
     * Stays null until the adapter's click callback fires. The save button checks it before
     * calling the activity.
     */
    private var selectedWifiSSID: String? = null


    //for button effect
    private var buttonEffect = AlphaAnimation(1.0f, 0.8f)

    private var wifiScanReceiver: BroadcastReceiver? = null
    private var intentFilter: IntentFilter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            // These values come from the Bundle built in newInstance. The framework keeps the
            // arguments when it recreates the fragment.
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val wifiListFragment = inflater.inflate(R.layout.fragment_wifi_list, container, false)

        wifiRecyclerView = wifiListFragment.findViewById(R.id.wifi_recyclerview)
        fw_hide_content = wifiListFragment.findViewById(R.id.fw_hide_content)
        fw_hide_content.visibility = View.GONE
        fw_h_img1 = wifiListFragment.findViewById(R.id.fw_h_img1)
        fw_h_text1 = wifiListFragment.findViewById(R.id.fw_h_text1)
        fw_h_text2 = wifiListFragment.findViewById(R.id.fw_h_text2)


        fw_back_btn = wifiListFragment.findViewById(R.id.fw_back_btn)
        fw_loading = wifiListFragment.findViewById(R.id.fw_loading)

        //make back btn
        fw_back_btn.setOnClickListener {
            it.startAnimation(buttonEffect)
            activity!!.onBackPressed()
        }


        //check wifi
        checkWifi()

        //implement recycle view
        wifiScanAdapter = WifiScanAdapter(activity!!, wifiList) { selectedWifi ->
            // Handle the selected Wi-Fi SSID here
            selectedWifiSSID = selectedWifi
        }

        wifiRecyclerView.layoutManager = LinearLayoutManager(activity)
        wifiRecyclerView.adapter = wifiScanAdapter
        wf_rescan_btn = wifiListFragment.findViewById(R.id.fw_rescan_btn)
        wf_save_btn = wifiListFragment.findViewById(R.id.fw_save_btn)

        //add listener
        wf_rescan_btn.setOnClickListener {
            fw_loading.visibility = View.VISIBLE
            fw_loading.progress = 10
            it.startAnimation(buttonEffect)
            // The list must be emptied before the next scan because updateWifiList only appends.
            // Without this, results from each rescan would be added after the old ones.
            wifiList.clear()
            wifiScanAdapter.notifyDataSetChanged()
            checkWifi()
        }

        wf_save_btn.setOnClickListener {
            it.startAnimation(buttonEffect)
            // With no row picked, nothing is sent to the activity and a toast asks for a choice.
            if(selectedWifiSSID != null){
                (activity as PairingActivity).createETDialog(selectedWifiSSID!!)
                (activity as PairingActivity).wifiSSID = selectedWifiSSID
            }else Toast.makeText(context, "Select Wifi for connection", Toast.LENGTH_SHORT).show()
        }

        return wifiListFragment
    }

    /**
     * Reads wifiRecyclerView, fw_hide_content and fw_loading, so it may run only after those views
     * are bound in onCreateView. It does not touch wifiScanAdapter, so it can run before the
     * adapter is created.
     */
    private fun checkWifi()
    {
        wifiManager = context!!.getSystemService(Context.WIFI_SERVICE) as WifiManager

        if(!wifiManager.isWifiEnabled)
        {
            wifiRecyclerView.visibility = View.INVISIBLE
            fw_hide_content.visibility = View.VISIBLE
            // No scan starts, so no result will hide the spinner.
            fw_loading.visibility = View.GONE

        }
        else{
            wifiRecyclerView.visibility = View.VISIBLE
            // INVISIBLE hides the panel but keeps its layout space, unlike GONE.
            fw_hide_content.visibility = View.INVISIBLE
            fw_loading.visibility = View.VISIBLE
            fw_loading.progress = 10
            startWifiScan()
        }
    }


    private fun startWifiScan() {
        (activity as PairingActivity).startWifiScan()
    }

    //update wifi with the received wifi list
    fun updateWifiList(list: ArrayList<String>) {
        // Appends to the adapter's backing list, then notifies the adapter so every row rebinds.
        // If wifiScanAdapter is still unassigned, this access throws.
        wifiList.addAll(list)
        wifiScanAdapter.notifyDataSetChanged()
        fw_loading.visibility = View.GONE
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WifiListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }


}
