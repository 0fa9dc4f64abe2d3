/*
 * Shows leave history rows with a status label, reason, type and request date, and passes the
 * tapped HistoryLeave to the listener lambda. Besides replacing the list wholesale, it can append
 * items one at a time or clear them from the front, sending a per-row notification for each
 * change.
 */
package com.valrito.lite.cuti.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.cuti.model.HistoryLeave
import com.valrito.lite.utils.StatusInfoUtil

import kotlinx.android.synthetic.main.rv_item_riwayat_cuti.view.*

class RiwayatCutiAdapter(private val listener: (HistoryLeave) -> Unit) : BaseAdapter<RiwayatCutiAdapter.Holder>() {

    var list: MutableList<HistoryLeave> = arrayListOf()

    fun updateList(list: MutableList<HistoryLeave>) {
        this.list = list
        notifyDataSetChanged()
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(historyLeave: HistoryLeave) {
            itemView.apply {
                // The !! makes a null label from getStatusLabel throw during binding instead of
                // showing an empty status.
                tvStatus.text = resources.getString(StatusInfoUtil.getStatusLabel(historyLeave.permissionStatus)!!)
                tvContent.text = historyLeave.permissionReason
                tvTypeLeave.text = historyLeave.permissionType
                tvTglRequest.text = historyLeave.permissionDateRequest
                setSafeOnClickListener(itemView) { listener.invoke(historyLeave) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_riwayat_cuti, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    // Notifies at the new last index; appending three items to a two-item list signals positions
    // 2, 3 and 4 in turn.
    private fun add(item: HistoryLeave) {
        list.add(item)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<HistoryLeave>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(item: HistoryLeave) {
        val position = list.indexOf(item)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    // Repeatedly removes item 0 with one notification per row, stopping once itemCount is zero, so
    // an empty list is left untouched.
    fun clear() {
        var count = itemCount
        while (count > 0) {
            remove(item)
            count = itemCount
        }
    }

    private val item: HistoryLeave
        get() = list[0]
}
