/*
 * Shows news items as cards with an image, a title, short text and the date followed by a WIB
 * suffix, and passes the tapped item to the listener. updateList replaces the whole list with one
 * full refresh. addAll sends one insert notice per item, and clear sends one removal notice per
 * item.
 */
package com.valrito.lite.content.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.content.model.Contents
import kotlinx.android.synthetic.main.rv_item_content.view.*

class ContentNewsAdapter(
        private val listener: (Contents) -> Unit
) : BaseAdapter<ContentNewsAdapter.Holder>() {
    var list = mutableListOf<Contents>()

    fun updateList(list: MutableList<Contents>) {
        // Holds the caller's list itself, not a copy, so later edits by the caller change what is
        // shown.
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_content, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bindView(list[position])

    override fun getItemCount(): Int = list.size

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(highlightContent: Contents) {
            with(itemView) {
                Glide.with(context).load(highlightContent.contentImageUrl).into(ivContent)
                tvTitleContent.text = highlightContent.contentTitle
                tvDateContent.text = highlightContent.contentShortText
                // The date is shown as received with " WIB" appended, so "10:30" becomes "10:30
                // WIB".
                tvTglContent.text = highlightContent.contentDate+" WIB"
                setSafeOnClickListener {
                    listener(highlightContent)
                }
            }
        }

    }

    private fun add(r: Contents) {
        list.add(r)
        // Reports the last index, size minus one, which is where the item was just placed.
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<Contents>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: Contents) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Always takes the first element, so each removal is notified at position 0 until the list
        // is empty.
        while (itemCount > 0) {
            remove(getItem())
        }
    }


    private fun getItem(): Contents {
        return list[0]
    }

}
