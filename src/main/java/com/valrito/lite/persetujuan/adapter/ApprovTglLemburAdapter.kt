/*
 * RecyclerView adapter that lists overtime dates with start time, end time, reason and an approve
 * or reject switch. Each row's switch and label start from the date's status. A user toggle
 * reports the row position and new state to the listener and also updates the label in place.
 * updateList swaps in a new list and redraws every row.
 */
package com.valrito.lite.persetujuan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.lembur.model.Dates

class ApprovTglLemburAdapter(
    private val listener: LemburApproveListener
) : BaseAdapter<ApprovTglLemburAdapter.Holder>() {

    /**
     * The only data source for binding and for the item count.
     */
    var list: List<Dates> = ArrayList()

    /**
     * Receives the row's adapterPosition and true when switched to approve, false when switched to
     * reject.
     */
    interface LemburApproveListener {
        fun onSwitchChange(position: Int, status: Boolean)
    }

    /**
     * Stores the given reference as is and rebinds every row.
     */
    fun updateList(list: List<Dates>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.rv_item_approve_overtime,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(dates: Dates) {
            itemView.findViewById<TextView>(R.id.tvTanggal).text = dates.date

            // The old listener is removed first so that setting isChecked below for a recycled
            // holder does not fire a callback for the previous row.
            itemView.findViewById<Switch>(R.id.swAction).setOnCheckedChangeListener(null)
            // Only status 2 starts checked with the approve text. Status 1 and any other value
            // start unchecked with the reject text, so a status of 0 looks the same as 1.
            when (dates.status) {
                1 -> {
                    itemView.findViewById<Switch>(R.id.swAction).isChecked = false
                    itemView.findViewById<TextView>(R.id.tvAction).text =
                        itemView.resources.getString(
                            R.string.reject
                        )
                }
                2 -> {
                    itemView.findViewById<Switch>(R.id.swAction).isChecked = true
                    itemView.findViewById<TextView>(R.id.tvAction).text =
                        itemView.resources.getString(
                            R.string.approve
                        )
                }
                else -> {
                    itemView.findViewById<Switch>(R.id.swAction).isChecked = false
                    itemView.findViewById<TextView>(R.id.tvAction).text =
                        itemView.resources.getString(
                            R.string.reject
                        )
                }
            }

            // The label changes together with the callback, so it follows the switch without
            // waiting for a rebind.
            itemView.findViewById<Switch>(R.id.swAction)
                .setOnCheckedChangeListener { p0, _ ->
                    if (p0.isChecked) {
                        listener.onSwitchChange(adapterPosition, true)
                        itemView.findViewById<TextView>(R.id.tvAction).text =
                            itemView.resources.getString(R.string.approve)
                    } else {
                        listener.onSwitchChange(adapterPosition, false)
                        itemView.findViewById<TextView>(R.id.tvAction).text =
                            itemView.resources.getString(R.string.reject)
                    }

                }

            // Filled on every bind, so a recycled row never keeps the previous item's times or
            // reason.
            itemView.findViewById<TextView>(R.id.tvTanggalMulai).text = dates.timeStart
            itemView.findViewById<TextView>(R.id.tvTanggalSelesai).text = dates.timeEnd
            itemView.findViewById<TextView>(R.id.tvKeterangan).text = dates.reason
        }
    }
}
