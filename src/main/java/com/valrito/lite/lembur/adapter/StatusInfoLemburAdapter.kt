/*
 * Renders InformationStatus entries as a vertical timeline, where each row shows the name, note,
 * status text, time and icon next to a circle and a connecting line. StatusInfoUtil maps the
 * numeric status to both the text and the icon. Whether the status equals 1 decides the color of
 * the circle and line. The rows also depend on list.size, because the last row hides its line.
 * Data is replaced whole through updateList.
 */
package com.valrito.lite.lembur.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.lembur.model.InformationStatus
import com.valrito.lite.utils.StatusInfoUtil
import kotlinx.android.synthetic.main.rv_item_info_status_lembur.view.*

class StatusInfoLemburAdapter : BaseAdapter<StatusInfoLemburAdapter.Holder>() {
    var list = mutableListOf<InformationStatus>()

    fun updateList(list: MutableList<InformationStatus>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_info_status_lembur, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val status = list[position]
        holder.bindView(status)
    }

    override fun getItemCount(): Int = list.size

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(informationStatus: InformationStatus) {
            itemView.run {
                tvNama.text = informationStatus.empName
                tvKeterangan.text = informationStatus.note
                // Both StatusInfoUtil lookups return nullable resource ids, and the !! throws
                // NullPointerException for any status they return null for.
                tvStatus.text = resources.getString(StatusInfoUtil.getStatusApprov(informationStatus.status)!!)
                tvTime.text = informationStatus.statusDatetime
                ivStatus.setImageResource(StatusInfoUtil.getIconStatusApprov(informationStatus.status)!!)

                // The last entry has no connecting line below it
                if (adapterPosition == list.size - 1) {
                    vLine.visibility = View.GONE
                } else {
                    // Visibility is set in both branches because holders are recycled. A holder
                    // last bound to the final row would otherwise keep its line hidden when reused
                    // higher up.
                    vLine.visibility = View.VISIBLE
                }

                // Status 1 tints the circle and line with black_alpha, while every other code,
                // including unknown ones, gets colorPrimary. Both views are tinted in every branch
                // so a recycled row never keeps an earlier tint.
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
