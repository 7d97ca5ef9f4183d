/*
 * Lists scanned Wi-Fi names and marks the one the user picked. A click hands the name to
 * itemClick, stores the row's adapter position in selectedPosition and then rebinds every row, so
 * the check mark shows only where the positions match. The adapter reads rows straight from the
 * list it was given, so changes to that list need an adapter notification.
 */
package com.valvotra.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvotra.R

class WifiScanAdapter(val context: Context,
                      private val listObject: ArrayList<String>,
                      val itemClick: (String) -> Unit) : RecyclerView.Adapter<WifiScanAdapter.BaseHolder>() {

    /**
     * The default -1 matches no row, so no check mark shows until a row is clicked.
     */
    var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.listitem_wifi, parent, false)
        return BaseHolder(view, itemClick)
    }

    override fun getItemCount(): Int = listObject.size

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        listObject?.let {
            val itemObject = it[position]
            holder.setViews(itemObject)
            if (position == selectedPosition) {
                holder.itemView.findViewById<ImageView>(R.id.lw_wifi_check).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.lw_wifi_check).visibility = View.GONE
            }
        }
    }

    public inner class BaseHolder(itemView: View, itemClick: (String) -> Unit) : RecyclerView.ViewHolder(itemView) {

        private val wifiName = itemView.findViewById<TextView>(R.id.wifi_name)
        private val lw_wifi_check = itemView.findViewById<ImageView>(R.id.lw_wifi_check)

        fun setViews(wifiInfo: String) {
            wifiName.text = wifiInfo
            itemView.setOnClickListener{
                itemClick(wifiInfo)
                selectedPosition = adapterPosition // updating the selected item position on every click
                // Rebinding every row is what hides the check mark on the row that was selected
                // before.
                notifyDataSetChanged()
            }
        }
    }
}
