/*
 * Shows calendar entries (RangeDate) in a RecyclerView and passes a tapped entry to the
 * constructor's callback. The backing list can be swapped whole through updateList, which redraws
 * everything, or changed one item at a time through addAll and clear, which send insert and remove
 * notifications per item. Each row is filled by Holder.bindView, which picks its label, colours
 * and date text by the entry's type.
 */
package com.valrito.lite.calender.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.calender.model.RangeDate
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.SessionManager
import kotlinx.android.synthetic.main.rv_item_calender.view.*

import java.util.Locale

class CalenderAdapter(private val listener: (RangeDate) -> Unit) : BaseAdapter<CalenderAdapter.Holder>() {
    /**
     * The list is public and mutable, so code that edits it directly must also call a notify
     * method, or the RecyclerView keeps showing stale rows.
     */
    var list = mutableListOf<RangeDate>()
    /**
     * JvmName is needed because the var already generates a JVM getter named getList, and a second
     * getList would clash at the bytecode level.
     */
    @JvmName("listOf") fun getList() = list

    fun updateList(list: MutableList<RangeDate>) {
        // The caller's list is kept by reference, so later edits the caller makes to it show up
        // only on the next rebind.
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context)
            .inflate(R.layout.rv_item_calender, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun add(r: RangeDate) {
        list.add(r)
        // The new item is at the end, so its position is size minus one: after appending to two
        // items the size is 3 and position 2 is notified.
        notifyItemInserted(list.size - 1)
    }

    /**
     * Each item gets its own insert notification, so adding five entries sends five notifications.
     */
    fun addAll(moveResults: List<RangeDate>) {
        for (date in moveResults) {
            add(date)
        }
    }

    private fun remove(r: RangeDate) {
        // indexOf matches by equals, so if equal entries appear more than once only the first is
        // removed.
        val indexOf: Int = list.indexOf(r)
        if (indexOf > -1) {
            list.removeAt(indexOf)
            notifyItemRemoved(indexOf)
        }
    }

    fun clear() {
        // Removing index 0 until the list is empty sends one remove notification per item; on an
        // empty list the loop never runs.
        while (itemCount > 0) remove(getItem())
    }

    private fun getItem(): RangeDate {
        return list[0]
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(calender: RangeDate) {
            // The type is compared case-insensitively and must not be null. For a type other than
            // meet or task, the label, bubble and due date are left as they were, so a recycled
            // row keeps the last entry's values.
            if (calender.type!!.lowercase(Locale.ROOT) == "meet") {
                itemView.tvTypeCalender.text = itemView.context.getString(R.string.meet)
                itemView.tvTypeCalender.setTextColor(itemView.context.getColor(R.color.colorPurple50))
                itemView.tvTypeCalender.setBackgroundResource(R.drawable.ic_calender_meet)
                Glide.with(itemView.context)
                    .load("agag")
                    .placeholder(R.color.colorPurple50)
                    .error(R.color.colorPurple50)
                    .into(itemView.ivBuble)
                // Start and end timestamps must both be non-null and are shown as a time range,
                // for example 09:00 - 10:30.
                itemView.tvDueDate.text = "${itemView.context.getString(R.string.going_on)} ${DateFormatUtil.longToString(calender.calender_start_timestamp!!, "HH:mm")} - ${DateFormatUtil.longToString(calender.calender_end_timestamp!!, "HH:mm")}"

            }else if (calender.type!!.lowercase(Locale.ROOT) == "task") {
                itemView.tvTypeCalender.text = itemView.context.getString(R.string.to_do)
                itemView.tvTypeCalender.setTextColor(itemView.context.getColor(R.color.colorTosca70))
                itemView.tvTypeCalender.setBackgroundResource(R.drawable.ic_calender_task)
                Glide.with(itemView.context)
                    .load("agag")
                    .placeholder(R.color.colorTosca70)
                    .error(R.color.colorTosca70)
                    .into(itemView.ivBuble)
                // The end datetime string is parsed with the session language and shown again as
                // day, month, year and time in that language; the language must not be null.
                itemView.tvDueDate.text =  "${itemView.context.getString(R.string.due_date)} ${DateFormatUtil.convertLongToTime(DateFormatUtil.convertDateToLong(calender.calender_end_datetime!!, SessionManager(itemView.context).language!!), "dd MMM yyyy HH:mm", SessionManager(itemView.context).language!!)}"
            }
            // The creator line is cleared when empty so a recycled row does not show the previous
            // creator.
            if (!calender.created_by.isNullOrEmpty()) {
                itemView.tvCrateBy.text = itemView.context.getString(R.string.create_by) + " : "  + calender.created_by
            } else {
                itemView.tvCrateBy.text = ""
            }

            itemView.tvPeserta.text = calender.emp_name
            itemView.tvTitleCalender.text = calender.calender_title

            // The listener is set again on each bind, so a tap always reports the entry currently
            // bound to this row.
            itemView.setSafeOnClickListener {
                listener.invoke(calender)
            }

        }
    }
}
