/*
 * Binds the user's ListToday leave entries to rows showing leave type, dates and reason, and
 * passes the tapped entry to the listener. The list grows by appending through addAll, with one
 * insert notice per entry.
 */
package com.valrito.lite.cuti.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.cuti.model.ListToday

import kotlinx.android.synthetic.main.rv_item_my_cuti.view.*

/**
 * The user's running leave, type, dates and reason per row: on the Leave tab and in the full list.
 */
class MyCutiAdapter(private val listener: (ListToday) -> Unit) : BaseAdapter<MyCutiAdapter.Holder>() {

    // Public and reassignable; changes made to it directly, rather than through addAll, send
    // RecyclerView no notice of their own.
    var list: MutableList<ListToday> = arrayListOf()

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(leave: ListToday) {
            itemView.apply {
                tvTypeLeave.text = leave.permission_type
                tvTglCuti.text = leave.date
                tvContent.text = leave.permission_reason
                // The lambda captures the entry bound in this call, so a recycled row reports the
                // entry it shows now.
                setSafeOnClickListener { listener.invoke(leave) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_my_cuti, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    // Notifies only the new last position, size minus one, so rows already shown are not rebound.
    private fun add(item: ListToday) {
        list.add(item)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<ListToday>) {
        for (result in moveResults) {
            add(result)
        }
    }
}
