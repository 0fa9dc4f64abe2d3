/*
 * Lists date strings with a delete button per row; a tap removes that row and then notifies the
 * listener. updateList replaces the whole list, while remove and clear change it one row at a
 * time.
 */
package com.valrito.lite.cuti.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.utils.DateFormatUtil

import kotlinx.android.synthetic.main.rv_item_pengajuan_cuti.view.*

class PengajuanCutiAdapter(private val listener: PengajuanCutiListener) : BaseAdapter<PengajuanCutiAdapter.Holder>() {

    // Held by reference after updateList, so removals here also change the caller's list.
    var list: MutableList<String> = arrayListOf()

    fun updateList(list: MutableList<String>) {
        this.list = list
        notifyDataSetChanged()
    }

    interface PengajuanCutiListener {
        fun onHapusRequest()
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(tgl: String) {
            itemView.apply {
                tvItem.text = DateFormatUtil.formatDisplay(tgl, "yyyy-MM-dd", "dd/MM/yyyy")
                // Removes the row before calling onHapusRequest, so the listener already sees the
                // shortened list; with duplicate strings, indexOf matches the first one.
                setSafeOnClickListener(btHapus) {
                    remove(tgl)
                    listener.onHapusRequest()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PengajuanCutiAdapter.Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_pengajuan_cuti, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: PengajuanCutiAdapter.Holder, position: Int) {
        holder.bindView(list[position])
    }

    private fun remove(item: String) {
        val position = list.indexOf(item)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    // Removes index 0 until itemCount reaches zero; on an empty list the loop never runs, so item
    // is never read.
    fun clear() {
        var count = itemCount
        while (count > 0) {
            remove(item)
            count = itemCount
        }
    }

    private val item: String
        get() = list[0]
}
