/*
 * Shows the QuotaLeave rows in a RecyclerView. updateList swaps in a new list and redraws every
 * row, while clear removes the rows one at a time so that each removal is announced. Each row
 * fills four TextViews from one quota, two of them through formatted string resources.
 */
package com.valrito.lite.cuti.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.cuti.model.QuotaLeave

import kotlinx.android.synthetic.main.rv_item_jatah_cuti.view.*

/**
 * The user's leave quotas on the request form: available of quota, taken, period and expiry.
 */
class JatahCutiAdapter : BaseAdapter<JatahCutiAdapter.Holder>() {

    // Starts empty, so getItemCount is 0 before the first updateList.
    private var list: MutableList<QuotaLeave> = arrayListOf()

    // Returns the live list; changes that the caller makes through its own reference show here but
    // are not announced to the RecyclerView.
    fun getList(): List<QuotaLeave> = list

    // Keeps the caller's list itself, not a copy.
    fun updateList(list: MutableList<QuotaLeave>) {
        this.list = list
        notifyDataSetChanged()
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(quota: QuotaLeave) {
            itemView.apply {
                // For example, available 3 and quota 12 give "3/12".
                tvSisa.text = "${quota.available}/${quota.quota}"
                tvTaken.text = resources.getString(R.string.quota_taken, quota.taken)
                tvPeriode.text = "${quota.start} - ${quota.end}"
                tvExpired.text = resources.getString(R.string.quota_expired, quota.expired)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_jatah_cuti, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    private fun remove(item: QuotaLeave) {
        // indexOf matches by equals and finds the first equal item; -1 means the item is absent,
        // and then nothing changes.
        val position = list.indexOf(item)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    // Empties the list from the front, one removal notification per row.
    fun clear() {
        // itemCount reads list.size, so the loop stops once the list is empty and does nothing on
        // an empty list; three rows give three removals at position 0. Because updateList keeps
        // the caller's list, this also empties that list.
        while (itemCount > 0) {
            remove(list[0])
        }
    }
}
