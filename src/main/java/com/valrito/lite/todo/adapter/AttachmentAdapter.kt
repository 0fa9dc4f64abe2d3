/*
 * Shows attachments given as file path strings, each row with the file name, a size label, a type
 * preview and an optional delete control. Paths live in list. updateList replaces it, and add,
 * addAll, remove and clear edit it with one notification per item. bindView derives the name and
 * extension by splitting the path, colours the preview for document, spreadsheet, slide and PDF
 * endings, and loads any other path through Glide as an image. Taps reach AttachmentItemView with
 * the full path.
 */
package com.valrito.lite.todo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.utils.FileUtil
import java.io.File

/**
 * isDeleteAllowed is read on each bind, so changing it affects a row only when that row is bound
 * again.
 */
class AttachmentAdapter(
        var isDeleteAllowed: Boolean,
    var listener: AttachmentItemView
) : BaseAdapter<AttachmentAdapter.Holder>() {
    var list: MutableList<String> = mutableListOf()
    fun updateList(list: MutableList<String>) {
        this.list = list
        notifyDataSetChanged()
    }

    interface AttachmentItemView {
        fun onClickItemAttachment(url: String)
        fun onClickDeleteItemAttachment(url: String)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.rv_item_lampiran_task, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val rows = list[position]
        holder.bindView(rows)
    }

    override fun getItemCount(): Int = list.size

    /**
     * The path takes index size minus one, so adding to an empty list reports position 0.
     */
    fun add(r: String) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<String>) {
        for (result in moveResults) {
            add(result)
        }
    }

    /**
     * Matches by string equality and drops only the first equal path; an unknown path does
     * nothing. A delete tap does not call this: it only reports the path to the listener.
     */
    fun remove(r: String) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Removes the head until the list is empty, sending one position-0 event per path.
     */
    fun clear() {
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): String = list[0]

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(rows: String) {
            // The name shown is the text after the last slash: "/docs/report.pdf" shows
            // "report.pdf", and a path without a slash is shown whole.
            val substringFileName = rows.split("/".toRegex()).toTypedArray()
            itemView.findViewById<TextView>(R.id.tvLampiran).text = substringFileName[substringFileName.size - 1]
            setSafeOnClickListener(itemView.findViewById<TextView>(R.id.tvLampiran)) {
                listener.onClickItemAttachment(rows)
            }
            if (isDeleteAllowed) {
                setSafeOnClickListener(itemView.findViewById<LinearLayout>(R.id.btnDeleteAttachment)) {
                    listener.onClickDeleteItemAttachment(rows)
                }
            } else {
                // Without delete rights, the delete icon becomes an attachment icon and this bind
                // sets no delete listener.
                itemView.findViewById<ImageView>(R.id.ivDelete).setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_attachment))
            }

            // The size comes from a File built on the path, so the label treats rows as a local
            // file-system path.
            itemView.findViewById<TextView>(R.id.tvLampiranSize).text = FileUtil.humanReadableByteCountSI(FileUtil.getSizeFile(File(rows)))
            // The last dot-separated piece becomes the type text for the document branches:
            // "report.pdf" gives "pdf".
            val token = rows.split("\\.".toRegex()).toTypedArray()
            // Clearing the request and the drawable first keeps a recycled row from showing, or
            // later receiving, the previous row's image, since the document branches only set a
            // colour.
            Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.ivPreviewAttach))
            itemView.findViewById<ImageView>(R.id.ivPreviewAttach).setImageDrawable(null)
            // endsWith is case-sensitive, so an upper-case ending such as ".PDF" falls through to
            // the image branch.
            if (rows.endsWith(".doc") || rows.endsWith(".docx")) {
                itemView.findViewById<ImageView>(R.id.ivPreviewAttach).setBackgroundColor(itemView.resources.getColor(R.color.colorDocColor))
                itemView.findViewById<TextView>(R.id.tvPreviewType).text = token[token.size - 1]
            } else if (rows.endsWith(".xls") || rows.endsWith(".xlsx") || rows.endsWith(".csv")) {
                itemView.findViewById<ImageView>(R.id.ivPreviewAttach).setBackgroundColor(itemView.resources.getColor(R.color.colorExcelColor))
                itemView.findViewById<TextView>(R.id.tvPreviewType).text = token[token.size - 1]
            } else if (rows.endsWith(".ppt") || rows.endsWith(".pptx")) {
                itemView.findViewById<ImageView>(R.id.ivPreviewAttach).setBackgroundColor(itemView.resources.getColor(R.color.colorPptColor))
                itemView.findViewById<TextView>(R.id.tvPreviewType).text = token[token.size - 1]
            } else if (rows.endsWith(".pdf")) {
                itemView.findViewById<ImageView>(R.id.ivPreviewAttach).setBackgroundColor(itemView.resources.getColor(R.color.colorPdfColor))
                itemView.findViewById<TextView>(R.id.tvPreviewType).text = token[token.size - 1]
            } else {
                // Anything else is treated as an image and previewed directly
                Glide.with(itemView.context)
                    .load(rows)
                    .centerCrop()
                    .placeholder(R.drawable.error_image_generic)
                    .into(itemView.findViewById<ImageView>(R.id.ivPreviewAttach))
            }
        }
    }
}
