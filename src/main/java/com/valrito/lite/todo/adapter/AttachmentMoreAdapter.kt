/*
 * Lists attachment path strings. Word, Excel/CSV, PowerPoint and PDF names get a colored type tile
 * with their extension, and anything else is loaded through Glide as an image preview. updateList
 * swaps the whole shared list, while add, addAll, remove and clear change it one entry at a time
 * with matching item notifications. A tap returns the full path string through AttachmentItemView.
 */
package com.valrito.lite.todo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter

import kotlinx.android.synthetic.main.rv_item_attachment_more.view.*

class AttachmentMoreAdapter(var listener: AttachmentItemView) : BaseAdapter<AttachmentMoreAdapter.Holder>() {
    // Held by reference: after updateList this is the caller's list, which add and remove then
    // change too.
    var list: MutableList<String> = mutableListOf()

    fun updateList(list: MutableList<String>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.rv_item_attachment_more, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int = list.size

    fun add(r: String) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<String>) {
        for (r in moveResults) add(r)
    }

    fun remove(r: String) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Each pass removes the head entry and notifies position 0, so the loop ends after
        // itemCount removals even when paths repeat.
        while (itemCount > 0) remove(getItem())
    }

    private fun getItem(): String = list[0]

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(rows: String) {
            // The display name is the text after the last slash, e.g. "files/a/report.pdf" gives
            // "report.pdf"; a path with no slash is shown whole.
            val phrases = rows.split("/")
            itemView.tvLampiran.text = phrases[phrases.size - 1]

            // Only the document branches use this: the last dot-separated piece, e.g. "pdf",
            // becomes the tile label.
            val splitList = rows.split("\\.".toRegex(), 0).toTypedArray()

            // A recycled holder may keep an old image request, drawable or hidden name, so these
            // are reset before the row is styled.
            Glide.with(itemView.context).clear(itemView.ivPreviewAttach)
            itemView.ivPreviewAttach.setImageDrawable(null)
            itemView.tvLampiran.visibility = View.VISIBLE

            // Suffix checks are case-sensitive, so a name ending in ".PDF" falls through to the
            // image branch.
            if (rows.endsWith(".doc") || rows.endsWith(".docx")) {
                itemView.ivPreviewAttach.setBackgroundColor(itemView.resources.getColor(R.color.colorDocColor))
                itemView.tvPreviewType.text = splitList[splitList.size - 1]
            } else if (rows.endsWith(".xls") || rows.endsWith(".xlsx") || rows.endsWith(".csv")) {
                itemView.ivPreviewAttach.setBackgroundColor(itemView.resources.getColor(R.color.colorExcelColor))
                itemView.tvPreviewType.text = splitList[splitList.size - 1]
            } else if (rows.endsWith(".ppt") || rows.endsWith(".pptx")) {
                itemView.ivPreviewAttach.setBackgroundColor(itemView.resources.getColor(R.color.colorPptColor))
                itemView.tvPreviewType.text = splitList[splitList.size - 1]
            } else if (rows.endsWith(".pdf")) {
                itemView.ivPreviewAttach.setBackgroundColor(itemView.resources.getColor(R.color.colorPdfColor))
                itemView.tvPreviewType.text = splitList[splitList.size - 1]
            } else {
                Glide.with(itemView.context)
                    .load(rows)
                    .centerCrop()
                    .placeholder(R.drawable.error_image_generic)
                    .into(itemView.ivPreviewAttach)

                itemView.tvLampiran.visibility = View.GONE
            }

            itemView.setSafeOnClickListener {
                listener.onClickItemAttachment(rows)
            }

        }

    }

    interface AttachmentItemView {
        fun onClickItemAttachment(url: String)
    }

}
