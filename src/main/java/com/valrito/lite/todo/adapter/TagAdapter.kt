/*
 * A RecyclerView adapter that shows label chips. Each row shows the label name in its own colour
 * and tints the row background by matching that colour against seven label colour resources. A
 * close icon appears only on selected labels. Data arrives through updateList, which replaces the
 * list and refreshes everything, or through addAll, which inserts item by item. Taps are forwarded
 * to the TagsItemTaskView passed to the constructor.
 */
package com.valrito.lite.todo.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.todo.model.LabelDetail
import kotlinx.android.synthetic.main.rv_item_tag.view.*

class TagAdapter(var listener: TagsItemTaskView) :
    BaseAdapter<TagAdapter.Holder>() {

    // Public and shared by every method. updateList stores the caller's list object itself, so
    // later edits the caller makes to it reach this adapter without any notification.
    var list: MutableList<LabelDetail> = mutableListOf()

    fun updateList(list: MutableList<LabelDetail>) {
        this.list = list
        this.notifyDataSetChanged()
    }

    // The accessor form getList() that CreateTaskActivity also uses.
    @JvmName("listOf") fun getList() = list

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(label: LabelDetail) = with(itemView) {
            with (itemView.tvTagsName) {
                // Throws NullPointerException if the label has no name.
                text = label.labelName!!
                if (!label.labelColor.isNullOrEmpty()){
                    // Color.parseColor throws IllegalArgumentException for a colour string it
                    // cannot parse.
                    this.setTextColor(Color.parseColor(label.labelColor!!))
                    itemView.ivClose.setColorFilter(Color.parseColor(label.labelColor!!))
                }
            }

            // Tint the background with the light shade matching the label colour
            when (label.labelColor?.takeIf { it.isNotEmpty() }?.let { Color.parseColor(it) }) {
                // The parsed ARGB int must equal the resource colour exactly, alpha included. For
                // example, a label whose colour matches colorLabel3 gets colorOffLabel3. A null or
                // empty colour becomes null and matches no branch.
                resources.getColor(R.color.colorLabel1) -> {
                    backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.colorOffLabel1))
                    backgroundTintMode =
                        PorterDuff.Mode.SRC_ATOP
                }
                resources.getColor(R.color.colorLabel2) -> {
                    backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.colorOffLabel2))
                    backgroundTintMode =
                        PorterDuff.Mode.SRC_ATOP
                }
                resources.getColor(R.color.colorLabel3) -> {
                    backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.colorOffLabel3))
                    backgroundTintMode =
                        PorterDuff.Mode.SRC_ATOP
                }
                resources.getColor(R.color.colorLabel4) -> {
                    backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.colorOffLabel4))
                    backgroundTintMode =
                        PorterDuff.Mode.SRC_ATOP
                }
                resources.getColor(R.color.colorLabel5) -> {
                    backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.colorOffLabel5))
                    backgroundTintMode =
                        PorterDuff.Mode.SRC_ATOP
                }

                resources.getColor(R.color.colorLabel6) -> {
                    backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.colorOffLabel6))
                    backgroundTintMode =
                        PorterDuff.Mode.SRC_ATOP
                }
                resources.getColor(R.color.colorLabel7) -> {
                    backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.colorOffLabel7))
                    backgroundTintMode =
                        PorterDuff.Mode.SRC_ATOP
                }
                else -> {
                    // Unmatched, null or empty colours all fall back to colorOffLabel8.
                    backgroundTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.colorOffLabel8))
                    backgroundTintMode =
                        PorterDuff.Mode.SRC_ATOP
                }
            }
            // Rows are recycled, so both branches must set visibility. Without the GONE branch, a
            // row could keep the close icon from a previously bound selected label. Throws if
            // isSelected is null.
            if (label.isSelected!!){
                ivClose.visibility = View.VISIBLE
            } else{
                ivClose.visibility = View.GONE
            }

            // Each bind replaces the row's click handler, so the listener receives the label bound
            // last.
            setSafeOnClickListener {
                listener.onClickItemLabel(label)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(
            R.layout.rv_item_tag, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun add(r: LabelDetail) {
        list.add(r)
        // After the append, list.size - 1 is the new item's position.
        notifyItemInserted(list.size - 1)
    }

    // Each item sends its own insert notification. An empty input list changes nothing.
    fun addAll(moveResults: MutableList<LabelDetail>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: LabelDetail) {
        // indexOf compares with equals, so only the first equal item is removed, and a missing
        // item is ignored.
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // itemCount reads list.size. Removing from the front means each step notifies position 0.
        // For example, three items produce three removals at position 0.
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): LabelDetail {
        return list[0]
    }

    interface TagsItemTaskView {
        fun onClickItemLabel(label: LabelDetail)
    }

}
