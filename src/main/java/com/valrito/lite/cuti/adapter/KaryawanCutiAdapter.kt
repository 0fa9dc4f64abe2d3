/*
 * Shows colleagues' ListToday leave entries, one row each, filled only by appending through
 * addAll, which tells RecyclerView about each new position separately. Each row loads the employee
 * photo through Glide, cropped to a circle, and hands the tapped entry to the constructor's
 * listener.
 */
package com.valrito.lite.cuti.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.cuti.model.ListToday

import kotlinx.android.synthetic.main.rv_item_karyawan_cuti.view.*

/**
 * Colleagues on leave: photo (or a gender placeholder), name, unit, leave type and dates.
 */
class KaryawanCutiAdapter(private val listener: (ListToday) -> Unit) : BaseAdapter<KaryawanCutiAdapter.Holder>() {

    // Private and grown only through add, so the positions RecyclerView was told about stay in
    // step with it; nothing here removes or clears entries.
    private var list: MutableList<ListToday> = arrayListOf()

    // Returns the backing list typed as a read-only List; it is the same object, so later appends
    // show through it.
    fun getList(): List<ListToday> = list

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(leave: ListToday) {
            itemView.apply {
                // emp_gender "P" picks the female placeholder; any other value, or a null
                // employee, gets the male one, which also stands in while loading and when the
                // photo is null or fails.
                val placeholder = if (leave.employee?.emp_gender == "P") R.drawable.ic_default_female else R.drawable.ic_default_male
                Glide.with(context)
                    .load(leave.employee?.photo)
                    .apply(RequestOptions().circleCrop().placeholder(placeholder).error(placeholder))
                    .into(ivKaryawan)
                // A null employee leaves name and unit empty through the safe calls.
                tvNama.text = leave.employee?.name
                tvUnit.text = leave.employee?.unit
                tvTypeLeave.text = leave.permission_type
                tvTglCuti.text = leave.date
                setSafeOnClickListener { listener.invoke(leave) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_karyawan_cuti, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    // Notifies only the new last position: with 3 entries, the added one lands at index 3, which
    // is size 4 minus 1.
    private fun add(item: ListToday) {
        list.add(item)
        notifyItemInserted(list.size - 1)
    }

    // Adding three entries to a list of two sends three separate inserts, at positions 2, 3 and 4,
    // rather than one range notice.
    fun addAll(moveResults: List<ListToday>) {
        for (result in moveResults) {
            add(result)
        }
    }
}
