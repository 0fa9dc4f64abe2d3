/*
 * Lists shift-exchange approval requests, each with a round photo, request date and content, and
 * passes a tapped request to the constructor's listener. The list can be replaced in one step with
 * updateList, which keeps the caller's own MutableList. It can also be grown with addAll and
 * emptied with clear, which send per-item insert and remove notices. Because updateList keeps the
 * reference, later addAll and clear calls change that same caller list.
 */
package com.valrito.lite.persetujuan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.persetujuan.model.ExchangeShiftApproval
import kotlinx.android.synthetic.main.rv_item_tukar_shift.view.*

class TukarShiftAdapter(private val listener: (ExchangeShiftApproval) -> Unit): BaseAdapter<TukarShiftAdapter.Holder>() {
    // Holds the caller's list after updateList. Its size is the item count, and add and remove
    // edit it in place.
    var list: MutableList<ExchangeShiftApproval> = mutableListOf()

    fun updateList(list: MutableList<ExchangeShiftApproval>){
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TukarShiftAdapter.Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_tukar_shift, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: TukarShiftAdapter.Holder, position: Int) {
        holder.bindView(list[position])
    }

    inner class Holder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bindView(exchangeShiftApproval: ExchangeShiftApproval) {
            itemView.apply {
                // Glide crops the photo into a circle and shows circle_grey_awor while loading and
                // when loading fails.
                Glide
                    .with(context)
                    .load(exchangeShiftApproval.photo)
                    .apply(
                        RequestOptions()
                        .circleCrop()
                        .placeholder(R.drawable.circle_grey_awor)
                        .error(R.drawable.circle_grey_awor))
                    .into(ivKaryawan)

                tvTglRequest.text = exchangeShiftApproval.requestDate
                tvContent.text = exchangeShiftApproval.content

                // The click passes the item bound to this row at bind time, so a recycled row
                // reports its newest item.
                setSafeOnClickListener {
                    listener(exchangeShiftApproval)
                }
            }
        }

    }

    // Appends, then notifies the new last index. A list of 2 grows to 3, so position 2 is reported
    // as inserted.
    private fun add(r: ExchangeShiftApproval) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<ExchangeShiftApproval>) {
        moveResults.forEach { item -> add(item) }
    }

    // indexOf finds the first equal element. A result of -1 (not present) changes nothing and
    // sends no notice.
    private fun remove(r: ExchangeShiftApproval?) {
        val position: Int = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    // Removes the head one at a time until itemCount reaches 0. With 3 items, position 0 is
    // removed and notified three times.
    fun clear() {
        while (itemCount > 0) {
            getItem()?.let { remove(it) }
        }
    }

    // Always returns the first element. clear only calls it while itemCount is above zero, so
    // list[0] exists there.
    private fun getItem(): ExchangeShiftApproval? {
        return list[0]
    }

}
