/*
 * Lists the members chosen for a task as rows with a circular avatar, a name and a cancel icon,
 * and outside detail mode lets a tap on a row drop that member. Rows live in list. updateList
 * replaces it, and addAll and clear edit it with one notification per item; getList exposes that
 * same list object. bindView loads the avatar through Glide from the photo, or from a default
 * chosen by gender code. A removal tap first updates list and the view, then calls onDelete.
 */
package com.valrito.lite.todo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.direktori.model.Employees

/**
 * Member rows for a task; isDetail hides the cancel button and turns off removal by a tap.
 */
class AssigneeAddAdapter(val isDetail: Boolean, val listener: onClickMember) :
    BaseAdapter<AssigneeAddAdapter.Holder>() {

    /**
     * onBindViewHolder and getItemCount read this list directly; changes made elsewhere need a
     * matching notify call to keep rows and positions in step.
     */
    var list: MutableList<Employees> = mutableListOf()
    /**
     * Stores the passed list itself, so the caller and the adapter share one object; every row is
     * then redrawn.
     */
    fun updateList(list: MutableList<Employees>) {
        this.list = list
        notifyDataSetChanged()
    }

    // The accessor form getList() that CreateTaskActivity also uses.
    @JvmName("listOf") fun getList() = list

    /**
     * Called only when isDetail is false, from the row's click listener.
     */
    interface onClickMember {
        fun onDelete(data: Employees)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.rv_item_member_task, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val rows = list[position]
        holder.bindView(rows, position)
    }

    override fun getItemCount(): Int = list.size

    /**
     * The new item sits at the last index, which is size minus one after the append: adding to two
     * rows reports position 2.
     */
    private fun add(r: Employees) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<Employees>) {
        for (result in moveResults) {
            add(result)
        }
    }

    /**
     * Acts on the first equal element only; if r is absent, nothing changes and no event is sent.
     */
    private fun remove(r: Employees) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Each pass removes list[0] and reports position 0, so n rows produce n removal events and
     * leave the list empty.
     */
    fun clear() {
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): Employees = list[0]

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(rows: Employees, pos: Int) {
            val createUrl = rows.photo
            // A null or empty photo shows the grey placeholder instead of a loaded image.
            if (createUrl != null && createUrl.isNotEmpty()) {
                // A substring test: "http" anywhere in the photo value sends it down the remote
                // branch.
                if (createUrl.contains("http")) {
                    Glide.with(itemView.context)
                        .load(createUrl)
                        .apply(
                            RequestOptions()
                                .circleCrop()
                                .placeholder(R.drawable.circle_grey)
                                .error(R.drawable.circle_grey)
                        )
                        .into(itemView.findViewById<ImageView>(R.id.avatar))
                } else {
                    // Non-URL photo: use a default avatar chosen by gender code
                    if (rows.empGender.equals("L", true) || rows.empGender.equals(
                            "M",
                            true
                        )
                    ) {
                        Glide.with(itemView.context)
                            .load(R.drawable.ic_default_male)
                            .apply(
                                RequestOptions()
                                    .circleCrop()
                                    .placeholder(R.drawable.circle_grey)
                                    .error(R.drawable.circle_grey)
                            )
                            .into(itemView.findViewById<ImageView>(R.id.avatar))
                    } else if (rows.empGender.equals("P", true) || rows.empGender.equals(
                            "F",
                            true
                        )
                    ) {
                        Glide.with(itemView.context)
                            .load(R.drawable.ic_default_female)
                            .apply(
                                RequestOptions()
                                    .circleCrop()
                                    .placeholder(R.drawable.circle_grey)
                                    .error(R.drawable.circle_grey)
                            )
                            .into(itemView.findViewById<ImageView>(R.id.avatar))
                    } else {
                        // No gender code matched L, M, P or F in any case, so the non-URL photo
                        // string goes to Glide unchanged, with the grey circle shown if it fails
                        // to load.
                        Glide.with(itemView.context)
                            .load(createUrl)
                            .apply(
                                RequestOptions()
                                    .circleCrop()
                                    .placeholder(R.drawable.circle_grey)
                                    .error(R.drawable.circle_grey)
                            )
                            .into(itemView.findViewById<ImageView>(R.id.avatar))
                    }

                }
            } else {
                // Cancels a Glide request left from the holder's previous row, so it cannot
                // replace the grey placeholder after that placeholder is set.
                Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.avatar))
                itemView.findViewById<ImageView>(R.id.avatar).setImageResource(R.drawable.circle_grey)
            }
            // Both branches set visibility explicitly, so the cancel icon's state depends only on
            // isDetail and not on what the layout or an earlier bind left.
            if (isDetail) {
                itemView.findViewById<ImageView>(R.id.btn_cancel).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.btn_cancel).visibility = View.VISIBLE
            }
            // Outside detail mode the whole row is the click target. The row leaves the list
            // before onDelete runs, so the listener already sees the list without it.
            itemView.setOnClickListener {
                if (!isDetail) {
                    // rows is the employee bound when this listener was set; each bind replaces
                    // the listener, so a recycled row removes the member it shows now.
                    remove(rows)
                    listener.onDelete(rows)
                }
            }
            itemView.findViewById<TextView>(R.id.tv_name).text = rows.name
        }
    }
}
