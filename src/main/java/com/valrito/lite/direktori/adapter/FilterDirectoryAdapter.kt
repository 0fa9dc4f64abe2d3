/*
 * Shows FilterDirectoryModel entries as rows titled with each model's name, and passes the tapped
 * entry to the listener given to the constructor. The backing list can be replaced whole through
 * updateList, which redraws every row. It can also be grown or emptied one item at a time through
 * addAll and clear, which send insert and remove notifications for each item so the RecyclerView
 * can animate the changes.
 */
package com.valrito.lite.direktori.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.direktori.model.FilterDirectoryModel

class FilterDirectoryAdapter(private val listener: (FilterDirectoryModel) -> Unit) : BaseAdapter<FilterDirectoryAdapter.Holder>() {
    var list: MutableList<FilterDirectoryModel> = ArrayList()

    /**
     * Keeps a reference to the caller's list rather than a copy, so later edits the caller makes
     * to it appear only after another notify call.
     */
    fun updateList(list: MutableList<FilterDirectoryModel>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_data_filter, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun add(r: FilterDirectoryModel) {
        list.add(r)
        // The new item sits at the last index, so a list of 3 grows to 4 and position 3 is
        // reported.
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<FilterDirectoryModel>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: FilterDirectoryModel) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Always removes the front item, because indexOf finds the first equal element, which is
     * list[0] itself. Each pass therefore reports a removal at position 0 until the list is empty.
     */
    fun clear() {
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): FilterDirectoryModel {
        return list[0]
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(filterDirectoryModel: FilterDirectoryModel) {
            itemView.findViewById<TextView>(R.id.tvTitleFilterData).text = filterDirectoryModel.name
            itemView.setSafeOnClickListener {
                listener(filterDirectoryModel)
            }
        }
    }
}
