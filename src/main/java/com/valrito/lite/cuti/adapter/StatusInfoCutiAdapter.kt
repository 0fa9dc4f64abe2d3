/*
 * Draws a vertical timeline of approval steps, one row per InformationStatus with name, note,
 * status text, time and icon. Each row sets its connector line's visibility and both tints on
 * every bind, since recycled holders keep whatever the previous row set.
 */
package com.valrito.lite.cuti.adapter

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

class StatusInfoCutiAdapter : BaseAdapter<StatusInfoCutiAdapter.Holder>() {

    // Replaced by reference in updateList; bindView also reads its size to find the last row.
    var list: MutableList<InformationStatus> = arrayListOf()

    fun updateList(list: MutableList<InformationStatus>) {
        this.list = list
        notifyDataSetChanged()
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(informationStatus: InformationStatus) {
            itemView.apply {
                tvNama.text = informationStatus.empName
                tvKeterangan.text = informationStatus.permissionNote
                // Both the status text and the icon come from StatusInfoUtil and use !!, so a
                // status it maps to null throws here.
                tvStatus.text = resources.getString(StatusInfoUtil.getStatusApprov(informationStatus.status)!!)
                tvTime.text = informationStatus.statusDatetime
                ivStatus.setImageResource(StatusInfoUtil.getIconStatusApprov(informationStatus.status)!!)
                // Hides the connector below the final row: with three items, only adapterPosition
                // 2 loses its line.
                if (adapterPosition == list.size - 1) {
                    vLine.visibility = View.GONE
                } else {
                    vLine.visibility = View.VISIBLE
                }
                // Status 1 gets the black_alpha tint on circle and line; every other status uses
                // colorPrimaryDark.
                if (informationStatus.status == 1) {
                    vCircle.backgroundTintList = ContextCompat.getColorStateList(itemView.context, R.color.black_alpha)
                    vLine.backgroundTintList = ContextCompat.getColorStateList(itemView.context, R.color.black_alpha)
                } else {
                    vCircle.backgroundTintList = ContextCompat.getColorStateList(itemView.context, R.color.colorPrimaryDark)
                    vLine.backgroundTintList = ContextCompat.getColorStateList(itemView.context, R.color.colorPrimaryDark)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_info_status_cuti, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }
}
