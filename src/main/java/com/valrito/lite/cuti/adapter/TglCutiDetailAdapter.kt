/*
 * Lists the dates of one leave request with each date's status text, an optional time range and an
 * optional status icon. Every bind sets both visibility branches because holders are reused across
 * rows.
 */
package com.valrito.lite.cuti.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.cuti.model.Dates
import com.valrito.lite.utils.StatusInfoUtil

import kotlinx.android.synthetic.main.rv_item_tgl_cuti_detail.view.*

class TglCutiDetailAdapter : BaseAdapter<TglCutiDetailAdapter.Holder>() {

    var list: MutableList<Dates> = mutableListOf()

    fun updateList(list: MutableList<Dates>) {
        this.list = list
        notifyDataSetChanged()
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(dates: Dates) {
            itemView.apply {
                tvTglCuti.text = dates.date
                // getStatusDate must return a resource id for every status, including 0, or the !!
                // throws.
                tvStatus.text = resources.getString(StatusInfoUtil.getStatusDate(dates.status)!!)
                // Shows the range only when timeStart is set, e.g. 08:00 and 12:00 give "08:00 -
                // 12:00"; timeEnd is not checked.
                if (dates.timeStart != "") {
                    tvWaktuCuti.text = "${dates.timeStart} - ${dates.timeEnd}"
                    tvWaktuCuti.visibility = View.VISIBLE
                } else {
                    tvWaktuCuti.visibility = View.GONE
                }
                // Status 0 hides the icon without calling getIconStatusDate; any other status
                // needs a non-null icon or the !! throws.
                if (dates.status != 0) {
                    ivStatus.setImageResource(StatusInfoUtil.getIconStatusDate(dates.status)!!)
                    ivStatus.visibility = View.VISIBLE
                } else {
                    ivStatus.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_tgl_cuti_detail, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }
}
