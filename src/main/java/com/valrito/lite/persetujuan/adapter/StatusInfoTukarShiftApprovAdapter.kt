/*
 * Shows the status history of a shift-exchange request as a timeline, one row per status entry.
 * The owner passes the full list to updateList, which triggers a full rebind, and each row is
 * filled by Holder.bindView. The row's note shows exchangeStatus, and its label and icon are
 * resource ids looked up from the status code through StatusInfoUtil. The dot and line tint are
 * also chosen from the status code, and the line is hidden on the final row.
 */
package com.valrito.lite.persetujuan.adapter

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

class StatusInfoTukarShiftApprovAdapter: BaseAdapter<StatusInfoTukarShiftApprovAdapter.Holder>() {
    // Empty at first, so no rows are drawn before the first updateList call.
    var list: List<InformationStatus> = mutableListOf()

    fun updateList(list: List<InformationStatus>){
        this.list = list
        // A full notifyDataSetChanged rebinds every row, which also recomputes which row is last
        // after the list length changes.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusInfoTukarShiftApprovAdapter.Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_info_status_tukar_shift, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: StatusInfoTukarShiftApprovAdapter.Holder, position: Int) {
        holder.bindView(list[position])
    }

    inner class Holder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bindView(informationStatus: InformationStatus) {
            itemView.apply {
                tvNama.text = informationStatus.empName
                tvKeterangan.text = informationStatus.exchangeStatus
                // Both this lookup and the icon lookup use !!, so a status code with no mapping in
                // StatusInfoUtil makes binding throw.
                tvStatus.text = resources.getString(StatusInfoUtil.getStatusApprov(informationStatus.status)!!)
                tvTime.text = informationStatus.statusDatetime
                ivStatus.setImageResource(StatusInfoUtil.getIconStatusApprov(informationStatus.status)!!)

                // The last entry has no connector line below it
                if(adapterPosition == list.size-1){
                    vLine.visibility = View.GONE
                } else {
                    // Recycled views keep old visibility, so the line is shown again here
                    // explicitly. For 3 entries, rows 0 and 1 show a line and row 2 does not.
                    vLine.visibility = View.VISIBLE
                }

                // Code 1 renders the dot and line in black_alpha. Every other code uses
                // colorPrimary.
                when(informationStatus.status) {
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
