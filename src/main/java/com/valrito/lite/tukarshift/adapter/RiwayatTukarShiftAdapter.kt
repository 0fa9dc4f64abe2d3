/*
 * Shows the history of shift-exchange requests as a RecyclerView list, one row per
 * HistoryExchangeShift, and passes a tapped row's item to the constructor's callback. Rows are
 * read from the mutable list field. updateList swaps that list wholesale with a full refresh,
 * while addAll and clear change it item by item with insert and remove notices, so pages can be
 * appended or wiped without rebinding the other rows.
 */
package com.valrito.lite.tukarshift.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.tukarshift.model.HistoryExchangeShift
import com.valrito.lite.utils.StatusInfoUtil
import kotlinx.android.synthetic.main.rv_item_riwayat_tukar_shift.view.*

class RiwayatTukarShiftAdapter(private val listener: (HistoryExchangeShift) -> Unit) : BaseAdapter<RiwayatTukarShiftAdapter.Holder>() {

    var list = mutableListOf<HistoryExchangeShift>()

    // Keeps the caller's list itself, not a copy, so later addAll and clear calls change that same
    // list.
    fun updateList(list: MutableList<HistoryExchangeShift>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_riwayat_tukar_shift, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.bindView(item)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(historyExchangeShift: HistoryExchangeShift) {
            with(itemView) {
                // The status icon is loaded by Glide, and the grey circle shows while it loads and
                // also if loading fails.
                Glide.with(context).load(
                    StatusInfoUtil.getIconStatusList(
                        historyExchangeShift.exchangeStatus
                    )
                )
                    .apply(
                        RequestOptions().centerCrop()
                            .placeholder(R.drawable.circle_grey_awor)
                            .error(R.drawable.circle_grey_awor)
                    )
                    .into(ivStatus)

                // The status must map to a label resource, since the !! throws if getStatusLabel
                // returns null.
                tvStatus.text = resources.getString(StatusInfoUtil.getStatusLabel(historyExchangeShift.exchangeStatus)!!)
                tvNomor.text = historyExchangeShift.exchangeNumber
                tvContent.text = resources.getString(R.string.request_exchange_to) + " " + historyExchangeShift.exchangeEmpName
                tvTglRequest.text = historyExchangeShift.exchangeRequestDate
                tvTglShift.text = historyExchangeShift.exchangeDateShiftName
                setSafeOnClickListener(itemView) {
                    listener(historyExchangeShift)
                }
            }


        }

    }

    private fun add(r: HistoryExchangeShift) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    // Appends one at a time so each item gets its own insert notice: two rows plus three results
    // notify positions 2, 3 and 4.
    fun addAll(moveResults: List<HistoryExchangeShift>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: HistoryExchangeShift) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    // Removes the head row until none are left, so three rows give three removals, each at
    // position 0, and an empty list does nothing.
    fun clear() {
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): HistoryExchangeShift {
        return list[0]
    }


}
