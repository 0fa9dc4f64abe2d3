/*
 * Shows comment rows with the author's avatar, name, note, a time or date stamp and an optional
 * attachment. Each bind picks the avatar source from empPhoto. It reduces commentDateTime to a
 * time for today's comments and a date otherwise. It uses the attachment's MIME type to choose
 * between an image preview and a file-name link. Taps on the attachment go back through
 * onClickItem, to onClickImage or onClickDoc depending on that type.
 */
package com.valrito.lite.todo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.todo.model.CommentModel
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.FileUtil

import kotlinx.android.synthetic.main.rv_item_comment.view.*

import java.util.Calendar

class CommentAdapter(var listener: onClickItem) : BaseAdapter<CommentAdapter.Holder>() {
    /**
     * Held by reference, so after updateList the add calls append into the caller's list.
     */
    var list: MutableList<CommentModel> = mutableListOf()

    fun updateList(list: MutableList<CommentModel>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.rv_item_comment, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int = list.size

    fun add(r: CommentModel) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<CommentModel>) {
        for (r in moveResults) add(r)
    }

    private fun remove(r: CommentModel) {
        val position = list.indexOf(r)
        // Only the first equal comment is removed; an absent one is ignored.
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Removes the head entry each pass, notifying position 0 every time, until none remain.
        while (itemCount > 0) remove(getItem())
    }

    private fun getItem(): CommentModel = list[0]

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(rows: CommentModel) {

            // Throws if empPhoto is null; any non-empty value containing "http" anywhere is loaded
            // as a URL, and everything else shows the default avatar.
            if (rows.empPhoto!!.isNotEmpty() && rows.empPhoto!!.contains("http")) {
                Glide.with(itemView.context)
                    .load(rows.empPhoto)
                    .apply(
                        RequestOptions()
                            .circleCrop()
                            .placeholder(R.color.grey)
                            .error(R.drawable.error_image_generic)
                    )
                    .into(itemView.ivUserComment)
            } else {
                Glide.with(itemView.context)
                    .load(R.drawable.emp_default)
                    .apply(
                        RequestOptions()
                            .circleCrop()
                            .placeholder(R.color.grey)
                            .error(R.drawable.error_image_generic)
                    )
                    .into(itemView.ivUserComment)
            }

            itemView.tvUserComment.text = rows.empName
            itemView.tvNoteComment.text = rows.commentNotes

            val date = Calendar.getInstance()
            // Today's date in the same dd/MM/yyyy pattern as partDate, so the two can be compared
            // as plain strings.
            val formatDate = DateFormatUtil.longToString(date.timeInMillis, "dd/MM/yyyy")
            val partDate = DateFormatUtil.formatDisplay(
                rows.commentDateTime!!,
                "yyyy-MM-dd HH:mm:ss",
                "dd/MM/yyyy"
            )
            val partTime = DateFormatUtil.formatDisplay(
                rows.commentDateTime!!,
                "yyyy-MM-dd HH:mm:ss",
                "HH:mm"
            )

            // A comment from today shows only its HH:mm time, such as "14:05"; older ones show
            // just their dd/MM/yyyy date.
            if (partDate == formatDate) {
                itemView.tvDateComment.text = partTime
            } else {
                itemView.tvDateComment.text = partDate
            }

            if (!rows.commentFile.isNullOrEmpty()) {
                // The MIME type is derived from the file's extension; a null extension result
                // throws on the next line, and a null MIME type goes to the document branch.
                val temp = FileUtil.getExtensionType(rows.commentFile)

                val fileType = FileUtil.getMimeType(temp!!)
                if (fileType!= null && fileType.contains("image")) {
                    itemView.ivItemPictureAttach.visibility = View.VISIBLE
                    itemView.tvItemDocAttach.visibility = View.GONE

                    Glide.with(itemView.context)
                        .load(rows.commentFile)
                        .centerCrop()
                        .into(itemView.ivItemPictureAttach)

                    // The tap passes the commentFile string stored in the model, the same value
                    // the preview was loaded from.
                    itemView.ivItemPictureAttach.setSafeOnClickListener {
                        listener.onClickImage(rows.commentFile!!)
                    }

                } else {
                    itemView.ivItemPictureAttach.visibility = View.GONE
                    itemView.tvItemDocAttach.visibility = View.VISIBLE

                    // The link text is the part after the last slash, e.g. "uploads/notes.docx"
                    // shows "notes.docx".
                    val phrases = rows.commentFile!!.split("/")
                    itemView.tvItemDocAttach.text = phrases[phrases.size - 1]

                    itemView.tvItemDocAttach.setSafeOnClickListener {
                        listener.onClickDoc(rows.commentFile!!)
                    }
                }


            } else {
                // Both attachment views are hidden explicitly because a recycled holder may still
                // show the previous comment's attachment.
                itemView.ivItemPictureAttach.visibility = View.GONE
                itemView.tvItemDocAttach.visibility = View.GONE
            }

        }

    }

    interface onClickItem {
        fun onClickImage(url: String)
        fun onClickDoc(url: String)
    }

}
