/*
 * Feeds a home-screen RecyclerView with content cards of two row kinds, chosen per item: a regular
 * card with image, title and short text, and a second layout for items whose contentId is 0.
 * getItemViewType picks the kind, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder back by that same kind, so these three must stay in step. Both
 * kinds pass the tapped item to the listener. The list can be replaced, appended to or cleared,
 * with one notification per item for the last two.
 */
package com.valrito.lite.content.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.content.model.Contents
import kotlinx.android.synthetic.main.rv_item_content.view.*

class ContentHomeAdapter(
        private val listener: (Contents) -> Unit
) : BaseAdapter<RecyclerView.ViewHolder>() {
    private val TYPE_ONE = 1
    private val TYPE_TWO = 2
    var list = mutableListOf<Contents>()

    fun updateList(list: MutableList<Contents>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Only a contentId of exactly 0 selects TYPE_TWO; null and every other value give
        // TYPE_ONE, so ids 12, null and 0 map to 1, 1 and 2.
        return if (list[position].contentId == null || list[position].contentId != 0) {
            TYPE_ONE
        } else {
            TYPE_TWO
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ONE) {
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_content, parent, false))
        } else {
            HolderOther(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_lainnya, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast relies on onCreateViewHolder having built a Holder for TYPE_ONE and a
        // HolderOther for any other type.
        when (holder.itemViewType) {
            TYPE_ONE -> {
                (holder as Holder).bindView(list[position])
            }
            TYPE_TWO -> {
                (holder as HolderOther).bindView(list[position])
                // Params are rebuilt on every bind as wrap width, full parent height, weight 1 and
                // centred, replacing whatever the inflated layout gave llLainnya.
                val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)
                params.weight = 1.0f
                params.gravity = Gravity.CENTER
                holder.llLainnya.layoutParams = params
            }

        }

    }

    override fun getItemCount(): Int = list.size

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(contents: Contents) {
            with(itemView) {
                Glide.with(context).load(contents.contentImageUrl).into(ivContent)
                tvTitleContent.text = contents.contentTitle
                tvDateContent.text = contents.contentShortText
                setSafeOnClickListener {
                    listener(contents)
                }
            }
        }

    }

    inner class HolderOther(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llLainnya: LinearLayout = itemView.findViewById(R.id.llLainnya)
        fun bindView(contents: Contents) {
            with(itemView) {
                setSafeOnClickListener {
                    listener(contents)
                }
            }
        }

    }

    fun add(r: Contents) {
        list.add(r)
        // Notifies the index just filled, so a list that reaches size 4 reports position 3.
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
        // Always takes the first element, so each removal is notified at position 0 until
        // itemCount reaches zero.
        while (itemCount > 0) {
            remove(getItem())
        }
    }


    private fun getItem(): Contents {
        return list[0]
    }

}
