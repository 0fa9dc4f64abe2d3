/*
 * Binds ResultGroup rows with a name, an avatar and a checkbox to a RecyclerView, and filters them
 * by name. list holds all rows and listFilter holds the rows shown. Both point to the same object
 * until a non-empty search publishes a new ArrayList. add and remove keep the two in step. Ticking
 * a row flips its isSelected flag and adds it to checkedList or removes it.
 */
package com.valrito.lite.global.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.global.model.ResultGroup
import com.prineria.ggfw_ui.avatarview.AvatarPlaceholder
import java.util.ArrayList
import java.util.Locale
import kotlinx.android.synthetic.main.rv_item_peserta.view.*

class GroupAdapter : BaseAdapter<GroupAdapter.Holder>(), Filterable {

    var list: MutableList<ResultGroup> = arrayListOf()
    // Starts as the same instance as list, so a change to one also shows in the other.
    var listFilter: MutableList<ResultGroup> = list
    var checkedList: ArrayList<ResultGroup> = ArrayList()

    // The given list is kept, not copied, so later add and remove calls change the caller's list.
    fun updateList(list: MutableList<ResultGroup>) {
        this.list = list
        listFilter = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_peserta, parent, false)
        return Holder(itemView)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The position indexes listFilter, which matches getItemCount.
        holder.bindView(listFilter[position])
    }

    override fun getItemCount(): Int {
        return listFilter.size
    }

    private fun add(r: ResultGroup) {
        list.add(r)
        if (listFilter !== list) listFilter.add(r)
        // The position is taken from listFilter, which holds the displayed rows.
        notifyItemInserted(listFilter.size - 1)
    }

    fun addAll(moveResults: List<ResultGroup>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: ResultGroup) {
        // When the two lists are separate, the row is taken out of list here. When they are the
        // same object, the removeAt below removes it from both. For example, with both [A,B],
        // remove(A) skips this line, finds position 0, removes it and notifies 0.
        if (listFilter !== list) list.remove(r)
        val position = listFilter.indexOf(r)
        if (position > -1) {
            listFilter.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Runs until list is empty; remove also takes each row out of listFilter.
        while (list.isNotEmpty()) {
            remove(getItem())
        }
    }

    // This throws on an empty list, and clear calls it only after checking isNotEmpty.
    private fun getItem(): ResultGroup {
        return list[0]
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(resultGroup: ResultGroup) {
            itemView.apply {
                // The placeholder is built from the group name and serves as the loading image,
                // the error image and, with no photo URL, the image itself.
                val avatarPlaceholder = AvatarPlaceholder(
                    resultGroup.group_name,
                    Color.parseColor("#42B6B2"),
                    Color.parseColor("#F9F9FC")
                )
                if (!resultGroup.room_photo_url.isNullOrEmpty()) {
                    Glide.with(itemView.context).load(resultGroup.room_photo_url)
                        .apply(
                            RequestOptions().circleCrop()
                                .placeholder(avatarPlaceholder)
                                .error(avatarPlaceholder)
                        )
                        .into(ivPeserta)
                } else {
                    Glide.with(itemView.context).load(avatarPlaceholder)
                        .apply(
                            RequestOptions().circleCrop()
                                .placeholder(avatarPlaceholder)
                                .error(avatarPlaceholder)
                        )
                        .into(ivPeserta)
                }
                tvPeserta!!.text = resultGroup.group_name
                // Holders are recycled, so the checkbox is set again from the model on every bind.
                cbPeserta!!.isChecked = resultGroup.isSelected
                vPeserta!!.setSafeOnClickListener {
                    // The new state is derived from the model's isSelected, not from the current
                    // checkbox state.
                    cbPeserta!!.isChecked = !resultGroup.isSelected
                    if (cbPeserta!!.isChecked) {
                        resultGroup.isSelected = true
                        checkedList.add(resultGroup)
                    } else {
                        resultGroup.isSelected = false
                        checkedList.remove(resultGroup)
                    }
                }
            }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // A null constraint becomes the text "null" through Kotlin's nullable toString, so
                // it is searched for rather than treated as empty.
                val searchKey = constraint.toString()
                val filtered = if (searchKey.isEmpty()) {
                    // An empty key returns list itself, so listFilter becomes the same object as
                    // list again.
                    list
                } else {
                    val filteredList = ArrayList<ResultGroup>()
                    for (row in list) {
                        // The match is a case-insensitive substring using Locale.ROOT. For
                        // example, the key "Dev" keeps "devops" and drops "Sales". A null
                        // group_name throws.
                        if (row.group_name!!.toLowerCase(Locale.ROOT)
                                .contains(searchKey.toLowerCase(Locale.ROOT))
                        ) {
                            filteredList.add(row)
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // performFiltering runs on a worker thread and only reads list. listFilter is
                // replaced here on the UI thread before the redraw.
                listFilter = results?.values as ArrayList<ResultGroup>
                notifyDataSetChanged()
            }
        }
    }

}
