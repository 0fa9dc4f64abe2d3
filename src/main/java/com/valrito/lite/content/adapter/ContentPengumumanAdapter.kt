/*
 * Shows announcement items as cards with an image, a title and the date exactly as received, and
 * passes the tapped item to the listener. It keeps one list: updateList replaces it whole, addAll
 * appends to it with one insert notice per item, and clear empties it from the front with one
 * removal notice per item.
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
import kotlinx.android.synthetic.main.rv_item_pengumuman.view.*

class ContentPengumumanAdapter(
        private val listener: (Contents) -> Unit
) : BaseAdapter<ContentPengumumanAdapter.Holder>() {
    var list = mutableListOf<Contents>()

    fun updateList(list: MutableList<Contents>) {
        // Stores the passed list itself, so later edits by the caller change what is shown, yet
        // only this call sends a full refresh.
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_pengumuman, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bindView(list[position])

    override fun getItemCount(): Int = list.size

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(highlightContent: Contents) {
            with(itemView) {
                Glide.with(context).load(highlightContent.contentImageUrl).into(ivContent)
                tvTitleContent.text = highlightContent.contentTitle
                // Unlike the news cards, no short text is bound and no time-zone suffix is added
                // to the date.
                tvTglContent.text = highlightContent.contentDate
                setSafeOnClickListener {
                    listener(highlightContent)
                }
            }
        }

    }

    private fun add(r: Contents) {
        list.add(r)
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
        // Removes index 0 each pass, so n items give n removal notices, all at position 0.
        while (itemCount > 0) {
            remove(getItem())
        }
    }


    private fun getItem(): Contents {
        return list[0]
    }

}
