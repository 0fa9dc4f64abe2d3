/*
 * Lists new employees in the same row layout as the greeting list, but fills only the avatar, join
 * date, name and position, so the layout's own colours and backgrounds stay as they are. List
 * handling follows the other adapters: updateList copies the list and refreshes all rows, while
 * add, addAll and clear work one position at a time. Tapping a row passes its NewEmployees item to
 * the listener.
 */
package com.valrito.lite.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.home.model.NewEmployees

class KaryawanBaruAdapter(private val listener: ((NewEmployees) -> (Unit))) : BaseAdapter<KaryawanBaruAdapter.Holder>() {
    var list = mutableListOf<NewEmployees>()
    fun updateList(list: List<NewEmployees>) {
        this.list = list.toMutableList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_greeting, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        return holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun add(r: NewEmployees) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<NewEmployees>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: NewEmployees) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Empties the list by removing the first item again and again, with one removal notification
     * per item.
     */
    fun clear() {
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): NewEmployees = list[0]

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(newEmployees: NewEmployees) {
            itemView.apply {
                // Loads picture whatever its value, showing the grey colour while loading and when
                // the load fails.
                Glide.with(context).load(newEmployees.picture)
                    .placeholder(R.color.grey).error(R.color.grey)
                    .into(findViewById<ImageView>(R.id.ivAvatar))
                findViewById<TextView>(R.id.tvDateGreet).text = newEmployees.joinDate
                findViewById<TextView>(R.id.tvGreeting).text = newEmployees.name
                findViewById<TextView>(R.id.tvJobPos).text = newEmployees.position
            }
            itemView.setSafeOnClickListener { listener(newEmployees) }
        }
    }
}
