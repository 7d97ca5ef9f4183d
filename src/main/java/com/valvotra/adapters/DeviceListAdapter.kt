/*
 * Lists Bluetooth devices by name and lets the user pick one. A click reports the device through
 * itemClick, stores the row's adapter position in selectedPosition and rebinds every row, so the
 * check mark shows only on the picked row. A null device list is treated as empty.
 */
package com.valvotra.adapters

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvotra.R

class DeviceListAdapter(val context: Context,
                        private val listObject: List<BluetoothDevice>?,
                        val itemClick: (BluetoothDevice) -> Unit) : RecyclerView.Adapter<DeviceListAdapter.BaseHolder>() {
    private val holderList = mutableListOf<BaseHolder>()
    var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.listitem_ble, parent, false)
        return BaseHolder(view, itemClick)
    }

    /**
     * A null list yields zero rows, so onBindViewHolder is never called for it.
     */
    override fun getItemCount(): Int = listObject?.size?:0

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        listObject?.let {
            val itemObject = it[position]
            holder.setViews(itemObject)
            if (position == selectedPosition) {
                holder.itemView.findViewById<ImageView>(R.id.ble_list_check).visibility = View.VISIBLE
            } else {
                // GONE removes the check mark's space from the layout, unlike INVISIBLE.
                holder.itemView.findViewById<ImageView>(R.id.ble_list_check).visibility = View.GONE
            }
        }
    }

    public inner class BaseHolder(itemView: View, itemcClick: (BluetoothDevice) -> Unit) : RecyclerView.ViewHolder(itemView) {
        private val deviceName = itemView.findViewById<TextView>(R.id.lb_name)
        private val ble_list_check = itemView.findViewById<ImageView>(R.id.ble_list_check)

        fun setViews(device: BluetoothDevice) {
            deviceName.text = device.name
            itemView.setOnClickListener {
                itemClick(device)
                // adapterPosition is read when the click happens rather than captured at bind
                // time, so it gives the row's current place in the list.
                selectedPosition = adapterPosition // updating the selected item position on every click
                notifyDataSetChanged()
            }
        }
    }
}
