/*
 * Shows the approval history of a leave request as a vertical timeline of rows. updateList swaps
 * in a whole new list and redraws every row, and onBindViewHolder hands each entry to
 * Holder.bindView. bindView fills the name, note, status label, time and icon, then styles the
 * connector. StatusInfoUtil turns the entry's status code into string and drawable resource ids.
 * The same code also picks the tint, so one value drives the text, the icon and the colour.
 */
package com.valrito.lite.persetujuan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.cuti.model.InformationStatus
import com.valrito.lite.utils.StatusInfoUtil
import kotlinx.android.synthetic.main.rv_item_info_status_cuti.view.*

class StatusInfoCutiApprovAdapter: BaseAdapter<StatusInfoCutiApprovAdapter.Holder>() {
    // Starts empty, so getItemCount returns 0 until updateList runs. updateList replaces this
    // reference rather than copying the items.
    var list: List<InformationStatus> = mutableListOf()

    fun updateList(list: List<InformationStatus>){
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusInfoCutiApprovAdapter.Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_info_status_cuti, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: StatusInfoCutiApprovAdapter.Holder, position: Int) {
        holder.bindView(list[position])
    }

    inner class Holder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bindView(informationStatus: InformationStatus) {
            itemView.apply {
                tvNama.text = informationStatus.empName
                tvKeterangan.text = informationStatus.permissionNote
                // The !! requires every status code to map to a string resource. If StatusInfoUtil
                // returns null for a code, binding throws a NullPointerException.
                tvStatus.text = resources.getString(StatusInfoUtil.getStatusApprov(informationStatus.status)!!)
                tvTime.text = informationStatus.statusDatetime
                ivStatus.setImageResource(StatusInfoUtil.getIconStatusApprov(informationStatus.status)!!)

                // The last entry has no connector line below it
                if(adapterPosition == list.size-1){
                    vLine.visibility = View.GONE
                } else {
                    // Visibility is set on both branches because holders are recycled, and a view
                    // that was last before may be rebound to a middle row. With 4 entries,
                    // positions 0 to 2 show the line and position 3 hides it.
                    vLine.visibility = View.VISIBLE
                }

                // Status 1 greys both the dot and its line with black_alpha. Any other code tints
                // them colorPrimaryDark.
                when(informationStatus.status) {
                    1 -> {
                        vCircle.backgroundTintList = ContextCompat.getColorStateList(context, R.color.black_alpha)
                        vLine.backgroundTintList = ContextCompat.getColorStateList(context, R.color.black_alpha)
                    }
                    else -> {
                        vCircle.backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorPrimaryDark)
                        vLine.backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorPrimaryDark)
                    }

                }

            }
        }

    }

}
