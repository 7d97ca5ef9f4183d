/*
 * Shows cleaning records in a RecyclerView, one row per CleanRecordObject, with its date, its
 * duration rounded to whole minutes and its count. The adapter reads rows straight from the list
 * it was given, so a caller that changes that list must notify the adapter. clear() empties the
 * list and reports the removal itself. Only the row whose position equals selectedPosition shows
 * the indicator image.
 */
package com.valvotra.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvotra.CleanRecordObject
import com.valvotra.R

class CleanRecordAdapter(val context: Context,
                         private val cleanRecordList: ArrayList<CleanRecordObject>,
                         val itemClick: (CleanRecordObject, Int) -> Unit) : RecyclerView.Adapter<CleanRecordAdapter.CleanHolder>() {
    /**
     * Position of the row that shows the indicator. The default -1 matches no row, so every
     * indicator starts hidden.
     */
    var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CleanHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.listtime_rec, parent, false)
        return CleanHolder(view, itemClick)
    }

    override fun getItemCount(): Int = cleanRecordList.size

    override fun onBindViewHolder(holder: CleanHolder, position: Int) {
        val itemObject = cleanRecordList.get(position)
        holder.setViews(itemObject, position)
        // Both branches set visibility because holders are recycled, and a reused view would
        // otherwise keep the indicator from its earlier row. INVISIBLE keeps the image's layout
        // space, so rows keep the same layout whether or not they are selected.
        if (position == selectedPosition) {
            holder.itemView.findViewById<ImageView>(R.id.list_rec_indi).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.list_rec_indi).visibility = View.INVISIBLE
        }
    }

    fun clear(){
        // The size is read before clearing because afterwards it is 0, which would make the
        // removal range empty.
        val size = cleanRecordList.size
        cleanRecordList.clear()
        notifyItemRangeRemoved(0, size)
    }

    public inner class CleanHolder(itemView: View, itemClick: (CleanRecordObject, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
        private val list_rec_indi = itemView.findViewById<ImageView>(R.id.list_rec_indi)
        private val list_rec_date = itemView.findViewById<TextView>(R.id.list_rec_date)
        private val list_rec_min = itemView.findViewById<TextView>(R.id.list_rec_min)
        private val list_rec_time = itemView.findViewById<TextView>(R.id.list_rec_time)

        fun setViews(record: CleanRecordObject, pos: Int) {
            list_rec_date.text = record.cleanDate
            var seconds = record.cleanTime
            var str_min: String = ""
            // Durations under 60 seconds show "<1 min" rather than "0 min".
            if (seconds < 60 ) {
                str_min = "<1 min"
            } else {
                // round to the nearest whole minute
                var m = seconds % (60)
                if (m == 0){
                    str_min = ((seconds / 60).toString()) + " min"
                }
                else if(m >= 31) {
                    str_min = ((seconds / 60) + 1).toString() + " min"
                } else if(m <= 30) {
                    str_min = ((seconds / 60)).toString() + " min"
                }
            }
            list_rec_min.text = str_min
            list_rec_time.text = record.cleanCount.toString() + " times"
            itemView.setOnClickListener {
            }
        }
    }
}
