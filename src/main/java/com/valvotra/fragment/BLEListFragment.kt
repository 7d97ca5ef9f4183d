/*
 * Shows the Bluetooth devices passed to newInstance as a list, and lets the user pick one for
 * pairing. onCreate reads the list back from the arguments, and onCreateView then wires the three
 * buttons and builds the adapter over that list. Picking a row stops the BLE scan and keeps the
 * device's name and address. Save hands both to PreferenceManager and moves the host
 * PairingActivity to its Wi-Fi step. Rescan asks the activity to check permissions and empties the
 * list, and back returns to the explain step.
 */
package com.valvotra.fragment

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvotra.PairingActivity
import com.valvotra.PreferenceManager
import com.valvotra.R
import com.valvotra.adapters.DeviceListAdapter
import com.valvotra.ble.BLEManager
import com.valvotra.interface_.FragmentInteractionListener
import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"

private const val f_name = "BLEListFragment"

class BLEListFragment : Fragment() {
    private lateinit var deviceListAdapter: DeviceListAdapter
    /**
     * Stays null when no list was supplied; clearDeviceList then only asks the adapter to redraw.
     */
    private var fragmentDeviceList : ArrayList<BluetoothDevice>? = null
    private var deviceRecyclerView: RecyclerView? = null
    private lateinit var fbl_save_btn: Button
    private lateinit var fbl_rescan_btn: Button
    private lateinit var fbl_back_btn: ImageButton
    /**
     * Set only by the adapter's item callback. Save proceeds only when both this and
     * device_address are non-null.
     */
    private var device_name: String? = null
    private var device_address: String? = null
    /**
     * A single animation instance, fading to 80% opacity, serves as tap feedback for all three
     * buttons.
     */
    private var buttonEffect  = AlphaAnimation(1f, 0.8f);

    private var listener: FragmentInteractionListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            val deviceListFromActivity = it.getParcelableArrayList<BluetoothDevice>(ARG_PARAM1)
            fragmentDeviceList = deviceListFromActivity
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater!!.inflate(R.layout.fragment_blelist, container, false)
        deviceRecyclerView = view.findViewById(R.id.device_recyclerview)
        fbl_save_btn = view.findViewById(R.id.fbl_save_btn)
        fbl_rescan_btn = view.findViewById(R.id.fbl_rescan_btn)
        fbl_back_btn = view.findViewById(R.id.fbl_back_btn)

        fbl_save_btn.setOnClickListener {
            it.startAnimation(buttonEffect)
            if(device_name != null && device_address != null){
                PreferenceManager.setString(context, "DEVICE_NAME", device_name!!)
                PreferenceManager.setString(context, "DEVICE_ADDRESS", device_address!!)
                // The cast throws if the host is another activity type, and !! throws if the
                // fragment currently has no activity.
                val pairingActivity = activity as PairingActivity?
                pairingActivity!!.replaceToWifiFragment()
            } else {
                Toast.makeText(context, "Select Device for connection", Toast.LENGTH_SHORT).show()
            }

        }

        fbl_rescan_btn.setOnClickListener {
            it.startAnimation(buttonEffect)
            val pairingActivity = activity as PairingActivity?
            pairingActivity!!.checkPermission()
            clearDeviceList()
        }

        fbl_back_btn.setOnClickListener {
            it.startAnimation(buttonEffect)
            val pairingActivity = activity as PairingActivity?
            pairingActivity!!.replaceExplainFragment()
        }
        setRecyclerView()
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that does not implement FragmentInteractionListener is rejected with an
        // exception; an accepted host is told this fragment's name as soon as it attaches.
        if (context is FragmentInteractionListener) {
            listener = context
            listener?.getFragmentName(f_name)
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    private fun setRecyclerView(){
        // The lambda receives the chosen BluetoothDevice, halts scanning through BLEManager and
        // keeps the device's name and address for the save button; activity!! throws if the
        // fragment is detached.
        deviceListAdapter = DeviceListAdapter(activity!!, fragmentDeviceList) { item ->
            BLEManager.stopScan()
            device_name = item.name
            device_address = item.address
        }
        deviceRecyclerView!!.adapter = deviceListAdapter
        deviceRecyclerView!!.layoutManager = LinearLayoutManager(activity)
    }

    /**
     * Clears the list in place and then asks the adapter to redraw; with a null list only the
     * redraw happens.
     */
    private fun clearDeviceList() {
        fragmentDeviceList?.clear()
        deviceListAdapter.notifyDataSetChanged()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
    /**
     * Stores the device list under ARG_PARAM1, which onCreate reads back; passing null yields a
     * fragment whose list is null.
     */
    companion object {
        @JvmStatic
        fun newInstance(deviceListFromActivity: ArrayList<BluetoothDevice>?) =
            BLEListFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(ARG_PARAM1, deviceListFromActivity)
                }
            }
    }
}
