/*
 * Binds a mutable list of LeaveList entries to grid cards, each showing a name, a count, an icon
 * loaded with Glide and colours parsed from the entry. The list can be replaced whole through
 * updateList, grown through addAll or emptied through clear, and each path sends the matching
 * RecyclerView notification. The span lookup reads the same list and returns 2 for a full-width
 * row, so it fits a GridLayoutManager with two spans.
 */
package com.valrito.lite.presensi.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.presensi.model.LeaveList

class LeaveListAdapter(context: Context) : BaseAdapter<LeaveListAdapter.Holder>() {
    var list = mutableListOf<LeaveList>()

    // With an odd number of items the last one spans both columns
    val spanSizeLookup: GridLayoutManager.SpanSizeLookup =
        object : GridLayoutManager.SpanSizeLookup() {
            // With 5 items, position 4 returns 2 and the rest return 1; with 4 items, every
            // position returns 1.
            override fun getSpanSize(position: Int): Int {
                return if (list.size % 2 == 0) {
                    1
                } else if (position == list.size - 1) {
                    2
                } else {
                    1
                }
            }
        }

    /**
     * Keeps the given list object itself, so later addAll or clear calls change the caller's list
     * too.
     */
    fun updateList(list: MutableList<LeaveList>){
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.rv_item_jenis_cuti, parent, false)
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun add(r: LeaveList) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    /**
     * Appends one at a time, sending an insert notification for each new last index.
     */
    fun addAll(moveResults: List<LeaveList>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: LeaveList) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Removes the head item on each pass, so every row gets its own removal notification;
     * itemCount reads list.size, so the loop ends once the list is empty.
     */
    fun clear() {
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): LeaveList {
        return list[0]
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(leaveList: LeaveList) {
            itemView.findViewById<TextView>(R.id.tvLeaveName).text = leaveList.leaveName
            itemView.findViewById<TextView>(R.id.tvNumOfLeave).text =
                leaveList.numOfLeave.toString()
            // Both caches are off, so the icon is fetched again on every bind and the placeholder
            // shows until it arrives.
            Glide.with(itemView.context)
                .load(leaveList.icon)
                .placeholder(R.drawable.ic_clock2)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(itemView.findViewById<ImageView>(R.id.ivIcon))
            // A null textColor or bgColor throws on !!, and Color.parseColor throws
            // IllegalArgumentException for a string it cannot read.
            itemView.findViewById<TextView>(R.id.tvLeaveName)
                .setTextColor(Color.parseColor(leaveList.textColor!!))
            itemView.findViewById<TextView>(R.id.tvNumOfLeave)
                .setTextColor(Color.parseColor(leaveList.textColor!!))
            itemView.background.setTint(Color.parseColor(leaveList.bgColor!!))
        }
    }
}
