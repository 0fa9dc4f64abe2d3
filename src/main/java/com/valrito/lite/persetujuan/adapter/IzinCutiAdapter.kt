/*
 * RecyclerView adapter that lists leave approval requests with an employee photo, request date,
 * name and leave type. Clicking a row passes its item to the lambda. The list is mutable, so it
 * can be replaced with updateList or changed one item at a time with addAll and clear, which send
 * per-item insert and remove notices.
 */
package com.valrito.lite.persetujuan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.persetujuan.model.LeaveApproval

class IzinCutiAdapter(private val listener: (LeaveApproval) -> Unit) : BaseAdapter<IzinCutiAdapter.Holder>() {

    /**
     * updateList stores the caller's list itself, so later addAll and clear calls also change that
     * list.
     */
    var list: MutableList<LeaveApproval> = ArrayList()

    /**
     * Replaces the list and redraws every row.
     */
    fun updateList(list: MutableList<LeaveApproval>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
                LayoutInflater.from(parent.context).inflate(R.layout.rv_item_izin_cuti, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    /**
     * Notifies the last index. For example, adding to a list of 3 items inserts at index 3.
     */
    private fun add(r: LeaveApproval) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    /**
     * Adds items one at a time, so each item sends its own insert notice in order.
     */
    fun addAll(moveResults: List<LeaveApproval>) {
        for (result in moveResults) {
            add(result)
        }
    }

    /**
     * indexOf uses equals and finds the first match. If nothing matches, the result is -1, and
     * nothing is removed or notified.
     */
    private fun remove(r: LeaveApproval) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Keeps removing the first item until itemCount, which is list.size, reaches 0. Each pass
     * sends notifyItemRemoved(0). An empty list leaves the loop at once.
     */
    fun clear() {
        while (itemCount > 0) remove(getItem())
    }

    /**
     * Only called by clear while itemCount is above zero, so list[0] exists.
     */
    private fun getItem(): LeaveApproval {
        return list[0]
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(leaveApproval: LeaveApproval) {
            // A null or empty photo, or a value without "http" in any letter case, gets a default
            // image instead of a network load.
            if (leaveApproval.photo.isNullOrEmpty() || !leaveApproval.photo!!.contains("http", true)) {
                // Clearing Glide on the view first stops a pending load for a recycled row from
                // overwriting the default image.
                Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.ivKaryawan))
                // Gender "P" gets the female default. "L" and any other value, including null, get
                // the male default.
                if (leaveApproval.emp_gender == "L"){
                    itemView.findViewById<ImageView>(R.id.ivKaryawan).setImageResource(R.drawable.ic_default_male)
                } else if (leaveApproval.emp_gender == "P"){
                    itemView.findViewById<ImageView>(R.id.ivKaryawan).setImageResource(R.drawable.ic_default_female)
                } else {
                    itemView.findViewById<ImageView>(R.id.ivKaryawan).setImageResource(R.drawable.ic_default_male)
                }
            } else {
                // Skips both the disk and memory caches, so every bind fetches the photo again.
                // The grey color covers loading and failed loads.
                Glide.with(itemView.context)
                    .load( leaveApproval.photo)
                    .apply(
                        RequestOptions()
                            .centerCrop()
                            .placeholder(R.color.grey)
                            .error(R.color.grey)
                    )
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(itemView.findViewById(R.id.ivKaryawan))

            }

            itemView.findViewById<TextView>(R.id.tvTglRequest).text = leaveApproval.requestDate
            itemView.findViewById<TextView>(R.id.tvNama).text = leaveApproval.empName

            itemView.findViewById<TextView>(R.id.tvType).text = leaveApproval.leaveType

            // The click handler captures the item bound here, so a recycled row reports its
            // current item.
            itemView.setSafeOnClickListener {
                listener(leaveApproval)
            }
        }
    }
}
