/*
 * Binds checklist models to checkbox rows whose checked state comes from checklistStatus and whose
 * label is checklistNotes. When isAllowed is true, a tick writes 1 or 0 back into the bound model
 * and reports it through onClickChecklist; otherwise the box is disabled. Only addAll and clear
 * are public for incremental changes, and they are built on the private add and remove.
 */
package com.valrito.lite.todo.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.todo.model.ChecklistModel

import kotlinx.android.synthetic.main.rv_item_checklist.view.*

class ChecklistAdapter(var listener: onClickChecklist) : BaseAdapter<ChecklistAdapter.Holder>() {
    var list: MutableList<ChecklistModel> = mutableListOf()
    // Read only during binding, so a change reaches rows already on screen only after they are
    // rebound, for example via updateList.
    var isAllowed: Boolean = true

    fun updateList(list: MutableList<ChecklistModel>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.rv_item_checklist, parent, false)
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int = list.size

    private fun add(r: ChecklistModel) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<ChecklistModel>) {
        for (r in moveResults) add(r)
    }

    private fun remove(r: ChecklistModel) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        while (itemCount > 0) remove(getItem())
    }

    private fun getItem(): ChecklistModel = list[0]

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(rows: ChecklistModel) {
            // Drop the listener of a recycled row before restoring the checked state
            itemView.cbNameCheck.setOnCheckedChangeListener(null)
            // Any positive status counts as checked; a null status throws here.
            itemView.cbNameCheck.isChecked = rows.checklistStatus!! > 0
            itemView.cbNameCheck.text = rows.checklistNotes

            Log.e("Adapter", "isallowed = $isAllowed")

            if (isAllowed) {

                itemView.cbNameCheck.isEnabled = true
                // Attached after isChecked is set, so restoring the state never reports a change;
                // only later toggles do.
                itemView.cbNameCheck.setOnCheckedChangeListener { _, isChecked ->
                    rows.checklistStatus = if (isChecked)
                        1
                    else
                        0

                    listener.onChangeCheck(rows)
                }

            } else {
                itemView.cbNameCheck.isEnabled = false
            }

        }

    }

    interface onClickChecklist {
        fun onChangeCheck(data: ChecklistModel)
    }

}
