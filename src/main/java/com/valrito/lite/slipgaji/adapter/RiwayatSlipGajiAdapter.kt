/*
 * Shows payslip history entries in a RecyclerView. Each row gets the entry's name and period, and
 * tapping a row passes that entry to the listener given at construction. All members share one
 * mutable list: updateList swaps the whole list and redraws everything, addAll appends with one
 * insert notice per entry, and clear empties the list from the front with one removal notice per
 * entry.
 */
package com.valrito.lite.slipgaji.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.slipgaji.model.HistorySlipGaji

class RiwayatSlipGajiAdapter(private val listener: (HistorySlipGaji) -> Unit) : BaseAdapter<RiwayatSlipGajiAdapter.Holder>() {

    var list: MutableList<HistorySlipGaji> = arrayListOf()

    fun updateList(list: MutableList<HistorySlipGaji>) {
        // The caller's list is held by reference, so any later edits the caller makes reach this
        // adapter without a notification.
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_slip_gaji, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun add(r: HistorySlipGaji) {
        list.add(r)
        // After adding to three entries the size is 4, so position 3 is announced.
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<HistorySlipGaji>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: HistorySlipGaji?) {
        // Matching uses data-class equality, so the first equal entry is removed; -1 means the
        // entry is absent and nothing changes.
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    // Removes items one by one from the front so each removal is notified
    fun clear() {
        while (itemCount > 0) {
            val item = getItem()
            remove(item)
        }
    }

    private fun getItem(): HistorySlipGaji {
        return list[0]
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(historySlipGaji: HistorySlipGaji) {

            itemView.run {

                findViewById<TextView>(R.id.tvNamaSlipGaji).text = historySlipGaji.name
                findViewById<TextView>(R.id.tvPeriodeSlipGaji).text = historySlipGaji.period

                setSafeOnClickListener(itemView) {
                    listener(historySlipGaji)
                }
            }
        }
    }
}
