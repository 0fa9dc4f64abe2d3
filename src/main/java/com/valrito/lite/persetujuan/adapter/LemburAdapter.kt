/*
 * RecyclerView adapter that lists overtime approval requests with a round employee photo, request
 * date and a name prefixed with a label. Clicking a row passes its item to the lambda. Like the
 * leave list, it supports a full replace through updateList, or item-by-item growth and clearing
 * through addAll and clear with matching notices.
 */
package com.valrito.lite.persetujuan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.persetujuan.model.OvertimeApproval

class LemburAdapter(private val listener: (OvertimeApproval) -> Unit) : BaseAdapter<LemburAdapter.Holder>() {

    /**
     * Stored by reference in updateList, so addAll and clear change the list the caller passed in.
     */
    var list: MutableList<OvertimeApproval> = ArrayList()

    fun updateList(list: MutableList<OvertimeApproval>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(R.layout.rv_item_lembur, parent, false)
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Inserts at the end and notifies that index, for example index 5 when the list held 5 items.
     */
    private fun add(r: OvertimeApproval) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<OvertimeApproval>) {
        for (result in moveResults) {
            add(result)
        }
    }

    /**
     * Removes the first item that is equal to r. If indexOf returns -1, nothing changes.
     */
    private fun remove(r: OvertimeApproval) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Takes the head item each pass, sending notifyItemRemoved(0) until the list is empty.
     */
    fun clear() {
        while (itemCount > 0) remove(getItem())
    }

    private fun getItem(): OvertimeApproval {
        return list[0]
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(approval: OvertimeApproval) {
            // The photo always goes to Glide with no check. The grey circle is shown while loading
            // and when the load fails.
            Glide.with(itemView.context)
                .load(
                    approval.photo
                )
                .apply(
                    RequestOptions()
                        .circleCrop()
                        .placeholder(R.drawable.circle_grey_awor)
                        .error(R.drawable.circle_grey_awor)
                )
                .into(itemView.findViewById(R.id.ivKaryawan))

            itemView.findViewById<TextView>(R.id.tvTglRequest).text = approval.requestDate
            // The localized label and the employee name are joined with one space.
            itemView.findViewById<TextView>(R.id.tvNama).text =
                itemView.resources.getString(R.string.permohonan_lembur) + " " + approval.empName

            itemView.setSafeOnClickListener {
                listener(approval)
            }
        }
    }


}
