/*
 * Shows LabelDetail rows in a RecyclerView and lets the user pick one label, reporting each pick
 * to the LabelItemTaskView passed in. Selection is stored on the models as isSelected. Holder
 * reads that flag to pick the row background. A tap clears every flag through resetSelected, marks
 * the tapped label and then calls the listener. All methods read and change the single list field.
 */
package com.valrito.lite.todo.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.todo.model.LabelDetail

import kotlinx.android.synthetic.main.rv_item_label.view.*

class LabelAdapter(var listener: LabelItemTaskView) : BaseAdapter<LabelAdapter.Holder>() {
    var list: MutableList<LabelDetail> = mutableListOf()

    // Stores the caller's list by reference rather than copying it, so later edits the caller
    // makes to it show up after the next notify.
    fun updateList(list: MutableList<LabelDetail>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflater = LayoutInflater.from(parent.context)
        return Holder(inflater.inflate(R.layout.rv_item_label, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    // Notifies only the new last index, so with 3 rows already present the new row is announced at
    // position 3.
    private fun add(r: LabelDetail) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<LabelDetail>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: LabelDetail) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    // Removes the head one row at a time so each removal sends its own notifyItemRemoved(0); an
    // empty list exits at once.
    fun clear() {
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): LabelDetail {
        return list[0]
    }

    // Only sets matching labelIds to true and never clears the others, so any earlier highlight
    // stays unless resetSelected ran first.
    fun setSelectedItem(selectedLabel: LabelDetail) {
        list.forEach {
            if(it.labelId == selectedLabel.labelId) {
                it.isSelected = true
            }
        }

        notifyDataSetChanged()
    }

    private fun resetSelected() {
        list.forEach {
            it.isSelected = false
        }

        notifyDataSetChanged()
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(label: LabelDetail) {
            itemView.apply {
                // labelName is asserted non-null, so a label without a name throws while binding.
                tvCreated.text = label.labelName!!
                if(!label.labelColor.isNullOrEmpty()) {
                    // Color.parseColor accepts strings such as "#RRGGBB" and throws
                    // IllegalArgumentException for text it cannot parse.
                    ivLabelColor.setColorFilter(Color.parseColor(label.labelColor!!))
                } else {
                    ivLabelColor.clearColorFilter()
                }

                // isSelected is asserted non-null, so a LabelDetail whose flag is null throws
                // here.
                if(label.isSelected!!) {
                    llLabel.background = this.resources.getDrawable(R.drawable.bg_task_item_selected)
                } else {
                    llLabel.background = this.resources.getDrawable(R.drawable.bg_task_item)
                }

                // resetSelected only schedules a rebind, so the tapped row's background is also
                // set directly to show the selection at once.
                setSafeOnClickListener {
                    resetSelected()
                    label.isSelected = true
                    llLabel.background = this.resources.getDrawable(R.drawable.bg_task_item_selected)
                    listener.onClickItemLabel(label)
                }
            }
        }
    }

    interface LabelItemTaskView {
        fun onClickItemLabel(label: LabelDetail)
    }
}
