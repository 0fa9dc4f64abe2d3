/*
 * Shows a list of content attachments as rows with the file name. A tapped row is passed to the
 * listener along with a MIME type that FileUtil derives from the attachment URL. The list can be
 * replaced whole with updateList, grown with addAll, or emptied with clear; the last two send one
 * notification per item so each change reaches the RecyclerView on its own.
 */
package com.valrito.lite.content.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.content.model.ContentAttachment
import com.valrito.lite.utils.FileUtil
import kotlinx.android.synthetic.main.rv_item_lampiran.view.*

class ContentAttachmentAdapter(
        private val listener: (ContentAttachment, String?) -> Unit
) : BaseAdapter<ContentAttachmentAdapter.Holder>() {
    var list = mutableListOf<ContentAttachment>()
    // The property already produces a JVM getter named getList, so this function gets the JVM name
    // listOf to avoid a signature clash; Java callers reach it as listOf().
    @JvmName("listOf") fun getList() = list

    fun updateList(list: MutableList<ContentAttachment>) {
        // Keeps the given list object itself, not a copy, so later changes the caller makes to it
        // show up here as well.
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_lampiran, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bindView(list[position])

    override fun getItemCount(): Int = list.size

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(contentAttachment: ContentAttachment) {
            with(itemView) {
                tvLampiran.text = contentAttachment.attachmentFilename
                // Extension and MIME type are worked out once per bind, and the click lambda
                // captures the results for that row.
                val extension = FileUtil.getExtensionType(contentAttachment.attachmentUrl)
                val mimeType = FileUtil.getMimeType(extension)
                setSafeOnClickListener {
                    listener(contentAttachment, mimeType)
                }
            }
        }

    }
    private fun add(r: ContentAttachment) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<ContentAttachment>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: ContentAttachment) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Always removes the first element; indexOf on it finds index 0, so three items give three
        // notifyItemRemoved(0) calls.
        while (itemCount > 0) {
            remove(getItem())
        }
    }


    private fun getItem(): ContentAttachment {
        return list[0]
    }


}
