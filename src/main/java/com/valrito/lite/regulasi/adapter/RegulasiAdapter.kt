/*
 * Shows a list of Contents rows, each with a Glide-loaded thumbnail, title and short text, and
 * passes the tapped item to the listener given in the constructor. The list field is the shared
 * state. updateList swaps it out and refreshes every row at once. addAll appends items one at a
 * time, with one insert notification each. clear removes items from the front one at a time.
 */
package com.valrito.lite.regulasi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.content.model.Contents

class RegulasiAdapter(private val listener: (Contents) -> Unit): BaseAdapter<RegulasiAdapter.Holder>() {

    var list: MutableList<Contents> = arrayListOf()

    /**
     * Keeps the caller's list object itself, not a copy, so later edits the caller makes reach the
     * adapter without any notification.
     */
    fun updateList(list: MutableList<Contents>){
        this.list = list
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_regulasi, parent, false)
        return Holder(rowView)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun add(r: Contents) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    /**
     * Each item gets its own insert notification, so adding 3 items to a list of 2 notifies
     * positions 2, 3 and 4 in turn.
     */
    fun addAll(moveResults: List<Contents>) {
        for (result in moveResults) {
            add(result)
        }
    }

    /**
     * indexOf compares with equals and returns the first match. An item that is not found (-1)
     * leaves the list and the rows untouched.
     */
    private fun remove(r: Contents) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * itemCount reads list.size, and the head item is always found at index 0, so n items give n
     * removal notifications, all at position 0.
     */
    fun clear() {
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem() = list[0]

    inner class Holder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bindView(highlightContent: Contents){
            itemView.apply {
                Glide.with(context).load(highlightContent.contentImageUrl).into(findViewById<ImageView>(R.id.ivThumb))
                findViewById<TextView>(R.id.tvTitle).text = highlightContent.contentTitle
                findViewById<TextView>(R.id.tvDesc).text = highlightContent.contentShortText
                setSafeOnClickListener(this) {
                    listener(highlightContent)
                }
            }
        }
    }
}
