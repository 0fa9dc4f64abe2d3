/*
 * Shows one row per Dates entry with its date, start and end times, and reason as given. A status
 * label is shown for every entry, and a status icon only when the status is nonzero. Data is
 * replaced whole through updateList.
 */
package com.valrito.lite.lembur.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.lembur.model.Dates
import com.valrito.lite.utils.StatusInfoUtil
import kotlinx.android.synthetic.main.rv_item_tgl_lembur_detail.view.*

class TglLemburDetailAdapter: BaseAdapter<TglLemburDetailAdapter.Holder>() {
    var list = mutableListOf<Dates>()

    fun updateList(list: MutableList<Dates>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.rv_item_tgl_lembur_detail, parent, false)
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val lembur = list[position]
        holder.bindView(lembur)
    }

    override fun getItemCount(): Int = list.size

    inner class Holder(itemView : View): RecyclerView.ViewHolder(itemView){
        fun bindView(dates : Dates){
            itemView.run {
                tvTanggal.text = dates.date
                tvTanggalMulai.text = dates.timeStart
                tvTanggalSelesai.text = dates.timeEnd
                tvKeterangan.text = dates.reason
                // The label lookup runs for every status, including 0, and the !! throws
                // NullPointerException if getStatusDate returns null for that code.
                tvStatus.text = resources.getString(StatusInfoUtil.getStatusDate(dates.status)!!)
                // Status 0 gets a label but no icon, so the icon view is hidden. Visibility is set
                // in both branches so a recycled holder that showed an icon hides it again.
                if (dates.status != 0){
                    ivStatus.setImageResource(StatusInfoUtil.getIconStatusDate(dates.status)!!)
                    ivStatus.visibility = View.VISIBLE
                }
                else
                    ivStatus.visibility = View.GONE
            }
        }
    }
}
