/*
 * Renders the approval timeline of a shift exchange, where each InformationStatus row shows a
 * person, a note, a mapped status label and icon, and a time. Rows are joined by a vertical line
 * whose tint follows the row's numeric status. The last row drops its line so the timeline stops
 * at its final entry.
 */
package com.valrito.lite.tukarshift.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.tukarshift.model.InformationStatus
import com.valrito.lite.utils.StatusInfoUtil
import kotlinx.android.synthetic.main.rv_item_info_status_tukar_shift.view.*

class StatusInfoTukarShiftAdapter : BaseAdapter<StatusInfoTukarShiftAdapter.Holder>() {

    var list = mutableListOf<InformationStatus>()

    // Uses the passed list as is and redraws every row.
    fun updateList(list: MutableList<InformationStatus>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_info_status_tukar_shift, parent, false)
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
        fun bindView(informationStatus: InformationStatus) {
            with(itemView) {
                tvNama.text = informationStatus.empName
                tvKeterangan.text = informationStatus.exchangeStatus
                // Both the label and the icon must exist for this status code, since each lookup
                // is forced with !!.
                tvStatus.text = resources.getString(StatusInfoUtil.getStatusApprov(informationStatus.status)!!)
                tvTime.text = informationStatus.statusDatetime

                val idIcon = StatusInfoUtil.getIconStatusApprov(informationStatus.status)!!
                ivStatus.setImageResource(idIcon)

                // The last item has no connecting line below it
                if (adapterPosition == list.size - 1) {
                    vLine.visibility = View.GONE
                } else {
                    // Reset explicitly because a recycled view may still be GONE from an earlier
                    // last row; with three items, rows 0 and 1 show the line and row 2 hides it.
                    vLine.visibility = View.VISIBLE
                }

                // Status 1 tints the dot and line black_alpha, and every other value tints them
                // colorPrimary.
                when (informationStatus.status) {
                    1 -> {
                        vCircle.backgroundTintList = ContextCompat.getColorStateList(context, R.color.black_alpha)
                        vLine.backgroundTintList = ContextCompat.getColorStateList(context, R.color.black_alpha)
                    }
                    else -> {
                        vCircle.backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorPrimary)
                        vLine.backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorPrimary)
                    }
                }


            }


        }

    }


}
