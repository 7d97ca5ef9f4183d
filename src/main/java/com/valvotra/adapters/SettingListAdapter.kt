/*
 * Shows settings entries by name, picks each row's icon from its position and reports clicks as
 * that position. The icon order is fixed for positions 0 to 6, so the names list must be in the
 * same order for the icons to match.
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

class SettingListAdapter(val context: Context,
                         private val listObject: ArrayList<String>,
                         val itemClick: (Int) -> Unit) : RecyclerView.Adapter<SettingListAdapter.BaseHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.listitem_setting, parent, false)
        return BaseHolder(view, itemClick)
    }

    override fun getItemCount(): Int = listObject.size

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        val itemObject = listObject[position]
        holder.setViews(itemObject, position)
    }

    public inner class BaseHolder(itemView: View, itemClick: (Int) -> Unit) : RecyclerView.ViewHolder(itemView) {

        private val iconImg = itemView.findViewById<ImageView>(R.id.ls_icon_img)
        private val settingName = itemView.findViewById<TextView>(R.id.ls_name)

        fun setViews(name: String, pos: Int) {
            // A position outside 0 to 6 sets no icon, so the row keeps the image from its layout
            // or from the item it last showed.
            when (pos) {
                0 -> { iconImg.setImageResource(R.drawable.icon_o_notice_svg) }
                1 -> { iconImg.setImageResource(R.drawable.icon_o_account_svg) }
                2 -> { iconImg.setImageResource(R.drawable.icon_o_support_svg)}
                3 -> { iconImg.setImageResource(R.drawable.icon_o_setting_svg)}
                4 -> { iconImg.setImageResource(R.drawable.icon_o_htu_svg)}
                5 -> { iconImg.setImageResource(R.drawable.icon_o_device_svg)}
                6 -> { iconImg.setImageResource(R.drawable.ic_icon_p_logout)}
            }
            settingName.text = name
            // The listener captures pos from this bind, and each rebind replaces it, so the
            // reported index is the row's last bound position.
            itemView.setOnClickListener{
                    itemClick(pos)
            }
        }
    }
}
