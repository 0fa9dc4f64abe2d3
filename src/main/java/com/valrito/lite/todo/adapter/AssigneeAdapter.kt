/*
 * Shows a list of Employees as tappable assignee rows, each with a circular avatar and a name, and
 * passes the tapped employee to the OnClickAssignee listener. The rows come from list. updateList
 * swaps the whole list, while addAll and clear change it item by item with matching insert and
 * remove notifications. Holder.bindView picks the avatar source from the employee's photo and
 * gender code, and loads it through Glide with a grey circle as placeholder and error image.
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

class AssigneeAdapter(val listener: OnClickAssignee) : BaseAdapter<AssigneeAdapter.Holder>() {

    /**
     * onBindViewHolder and getItemCount read this list directly, so any change made outside these
     * methods needs a matching notify call to keep rows and positions in step.
     */
    var list : MutableList<Employees> = mutableListOf()
    /**
     * Keeps the caller's list object itself rather than a copy, so later edits by the caller reach
     * the adapter without any notification; notifyDataSetChanged then redraws every row.
     */
    fun updateList(list: MutableList<Employees>) {
        this.list = list
        notifyDataSetChanged()
    }

    interface OnClickAssignee {
        fun onClickItem(data: Employees)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.rv_item_assignee, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val rows = list[position]
        holder.bindView(rows)
    }

    override fun getItemCount(): Int = list.size

    /**
     * Appends at the end, so the new row's position is size minus one after the add: with three
     * rows, the insert is reported at position 3.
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
     * Removes only the first element equal to r; an element not in the list leaves both the list
     * and the view unchanged.
     */
    private fun remove(r: Employees) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * getItem always returns list[0], whose indexOf is 0, so each pass reports a removal at
     * position 0; three rows give three removal events.
     */
    fun clear() {
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): Employees = list[0]

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(rows: Employees) {
            val createUrl = rows.photo
            // A null or empty photo skips image loading; the grey circle is shown instead.
            if (createUrl != null && createUrl.isNotEmpty()) {
                // This is a plain substring test, so "http" anywhere in the photo value takes the
                // remote branch.
                if (createUrl.contains("http")) {
                    Glide.with(itemView.context)
                        .load(createUrl)
                        .apply(
                            RequestOptions()
                                .circleCrop()
                                .placeholder(R.drawable.circle_grey)
                                .error(R.drawable.circle_grey)
                        )
                        .into(itemView.findViewById<ImageView>(R.id.ivAssignee))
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
                            .into(itemView.findViewById<ImageView>(R.id.ivAssignee))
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
                            .into(itemView.findViewById<ImageView>(R.id.ivAssignee))
                    } else {
                        // The photo is set, is not a URL, and the gender code matches none of L,
                        // M, P or F in any case, so the photo string itself is given to Glide.
                        Glide.with(itemView.context)
                            .load(createUrl)
                            .apply(
                                RequestOptions()
                                    .circleCrop()
                                    .placeholder(R.drawable.circle_grey)
                                    .error(R.drawable.circle_grey)
                            )
                            .into(itemView.findViewById<ImageView>(R.id.ivAssignee))
                    }

                }
            } else {
                // Clearing the view cancels any Glide request left from an earlier row of this
                // holder, so that load cannot finish later and cover the grey circle.
                val ivAssignee = itemView.findViewById<ImageView>(R.id.ivAssignee)
                Glide.with(itemView.context).clear(ivAssignee)
                ivAssignee.setImageResource(R.drawable.circle_grey)
            }
            itemView.findViewById<TextView>(R.id.tvName).text = rows.name

            // The listener is set again on every bind, so a recycled row reports the employee it
            // shows now, not the one it held before.
            setSafeOnClickListener(itemView) {
                listener.onClickItem(rows)
            }
        }
    }
}
