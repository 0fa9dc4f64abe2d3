/*
 * Shows calendar entries (RangeDate) as a compact event list with no click handling. The list is
 * managed the same way as in the other adapters: updateList swaps it and redraws everything, while
 * addAll and clear change one item at a time and send a notification for each. Each row shows the
 * title, then the description followed by the start date.
 */
package com.valrito.lite.calender.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.calender.model.RangeDate
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.SessionManager
import kotlinx.android.synthetic.main.rv_item_event_calender.view.*

class EventCalenderAdapter : BaseAdapter<EventCalenderAdapter.Holder>() {
    // The list is public and mutable, so direct edits need a matching notify call before the view
    // updates.
    var list = mutableListOf<RangeDate>()

    fun updateList(list: MutableList<RangeDate>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context)
            .inflate(R.layout.rv_item_event_calender, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun add(r: RangeDate) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<RangeDate>) {
        for (date in moveResults) {
            add(date)
        }
    }

    private fun remove(r: RangeDate) {
        // Matching uses equals, so only the first of any duplicate entries is removed.
        val indexOf: Int = list.indexOf(r)
        if (indexOf > -1) {
            list.removeAt(indexOf)
            notifyItemRemoved(indexOf)
        }
    }

    fun clear() {
        // Each pass removes the first item and notifies index 0 until nothing is left; an empty
        // list does nothing.
        while (itemCount > 0) remove(getItem())
    }

    private fun getItem(): RangeDate {
        return list[0]
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(eventCalender: RangeDate) {
            itemView.tvEvent.text = eventCalender.calender_title
            // The description, the start datetime and the session language must all be non-null.
            // The date is parsed with the language, then formatted with the pattern dd MMMM, which
            // gives the day and the full month name.
            itemView.tvSubEvent.text = eventCalender.calender_desc!! + " - " + DateFormatUtil.convertLongToTime(DateFormatUtil.convertDateToLong(eventCalender.calender_start_datetime!!, SessionManager(itemView.context).language!!), "dd MMMM", SessionManager(itemView.context).language!!)
        }
    }
}
