/*
 * A RecyclerView adapter that shows Contents as rv_item_policy rows and passes the tapped item to
 * the listener. Each row loads the image with Glide and fills the title, short text and date.
 * updateList swaps the whole list with one full refresh, while addAll and clear change it one item
 * at a time with per-position notifications.
 */
package com.valrito.lite.about.adapter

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

class PolicyAdapter(
    private val listener: (Contents) -> Unit
) : BaseAdapter<PolicyAdapter.Holder>() {
    var list: MutableList<Contents> = mutableListOf()

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Each bind looks up its views again and replaces the previous click listener.
        fun bindView(highlightContent: Contents) {
            Glide.with(itemView.context).load(highlightContent.contentImageUrl)
                .into(itemView.findViewById<ImageView>(R.id.ivContent))
            itemView.findViewById<TextView>(R.id.tvTitleContent).text =
                highlightContent.contentTitle
            itemView.findViewById<TextView>(R.id.tvDateContent).text =
                highlightContent.contentShortText
            // The date is shown with " WIB" appended.
            itemView.findViewById<TextView>(R.id.tvTglContent).text =
                "${highlightContent.contentDate} WIB"
            itemView.setSafeOnClickListener { listener(highlightContent) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.rv_item_policy,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int = list.size

    /**
     * The list passed in is kept by reference, so later changes the caller makes to it show up
     * here.
     */
    fun updateList(list: MutableList<Contents>) {
        this.list = list
        notifyDataSetChanged()
    }

    private fun add(r: Contents) {
        list.add(r)
        // The new item's position is the last index, so adding to a 2-item list notifies position
        // 2.
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<Contents>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: Contents) {
        // indexOf matches by equals, and an item that is not present is ignored.
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Repeatedly removes the head item, each time notifying removal at position 0, until the
        // list is empty.
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    /**
     * Reads index 0 without a check, and clear only calls it while itemCount is above 0.
     */
    private fun getItem(): Contents {
        return list[0]
    }
}
