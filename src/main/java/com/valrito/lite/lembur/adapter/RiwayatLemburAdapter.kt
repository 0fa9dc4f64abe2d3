/*
 * Lists HistoryOvertime records as tappable rows, each showing a Glide-loaded status icon, a
 * status label, the number, the request date and the date. Data arrives in two ways: updateList
 * swaps the whole list, while addAll appends records one by one and notifies each insertion
 * separately. clear empties the list from the front and notifies one removal per item. Tapping
 * anywhere on a row passes that row's record to the listener.
 */
package com.valrito.lite.lembur.adapter

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.lembur.model.HistoryOvertime
import com.valrito.lite.utils.StatusInfoUtil
import kotlinx.android.synthetic.main.rv_item_riwayat_lembur.view.*

class RiwayatLemburAdapter(private val listener: (HistoryOvertime) -> Unit) : BaseAdapter<RiwayatLemburAdapter.Holder>() {
    var list = mutableListOf<HistoryOvertime>()

    fun updateList(list: MutableList<HistoryOvertime>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_riwayat_lembur, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val overTime = list[position]
        holder.bindView(overTime)
    }

    override fun getItemCount(): Int = list.size

    // The item was just appended, so its index is size - 1; for example, adding to a list of 3
    // items reports an insertion at index 3.
    private fun add(r: HistoryOvertime) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<HistoryOvertime>) {
        for (result in moveResults) {
            add(result)
        }
    }

    // Finds the item with indexOf, which compares by equals, so with duplicates only the first
    // match is removed. A missing or null item gives -1 and changes nothing.
    private fun remove(r: HistoryOvertime?) {
        val position: Int = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    // Each pass removes the current head and notifies a removal at index 0, until itemCount
    // (list.size) reaches zero. On an empty list the loop body never runs.
    fun clear() {
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    // Always returns element 0. It is only reached while the list is non-empty, since list[0]
    // throws on an empty list.
    private fun getItem(): HistoryOvertime? {
        return list[0]
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(historyOvertime: HistoryOvertime) {
            itemView.run {
                // The same grey circle drawable is used as the placeholder while the icon loads
                // and as the fallback if loading fails.
                Glide.with(context)
                        .load(StatusInfoUtil.getIconStatusList(historyOvertime.overtimeStatus))
                        .apply(RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.circle_grey_awor)
                                .error(R.drawable.circle_grey_awor))
                        .into(ivStatus)

                // getStatusLabel gives a nullable resource id, and the !! throws
                // NullPointerException when it returns null for a status.
                tvStatus.text = resources.getString(StatusInfoUtil.getStatusLabel(historyOvertime.overtimeStatus)!!)
                tvNomor.text = historyOvertime.overtimeNumber
                tvTglOvertime.text = "${context.getString(R.string.diajukan_pada)} ${historyOvertime.overtimeDateRequest}"
                tvWaktuOvertime.text = historyOvertime.date
                tvKeteranganLembur.text = Html.fromHtml("${resources.getString(R.string.lihat_detail)}")
                itemView.setSafeOnClickListener {
                    listener.invoke(historyOvertime)
                }

            }
        }
    }
}
