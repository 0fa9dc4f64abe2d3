/*
 * Shows employee birthdays in a RecyclerView, using one of two row layouts chosen by each item's
 * type_birthday value. updateList replaces the whole list, while add, addAll and clear change it
 * item by item, and each sends its matching change notification. getItemViewType passes that same
 * value to onCreateViewHolder and onBindViewHolder, so the holder cast on bind matches the layout
 * built for it. Only rows of type 2 pass their item to the listener when tapped.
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
import com.valrito.lite.home.model.EmployeesBirthday

class BirthdayAdapter(private val listener: ((EmployeesBirthday) -> (Unit))) : BaseAdapter<RecyclerView.ViewHolder>() {
    /**
     * After updateList this holds the caller's list itself, not a copy, so add and clear here also
     * change that caller's list.
     */
    var list = mutableListOf<EmployeesBirthday>()
    fun updateList(list: MutableList<EmployeesBirthday>) {
        this.list = list
        notifyDataSetChanged()
    }

    // View type 2 is today's birthday; any other type uses the past/next layout
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder : RecyclerView.ViewHolder
        if (viewType == 2){
            val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_birthday, parent, false)
            holder = HolderToday(view)
        }else{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_birthday_past_next, parent, false)
            holder = HolderPast(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // type_birthday must be non-null, since the !! throws otherwise; value 2 binds as
        // HolderToday and any other value as HolderPast, which matches the choice made in
        // onCreateViewHolder.
        if (list[position].type_birthday!! == 2){
            holder as HolderToday
            holder.bindView(list[position])
        }else{
            holder as HolderPast
            holder.bindView(list[position])
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        return list[position].type_birthday!!
    }

    /**
     * Appends at the end and reports only that one new position, so existing rows are not rebound.
     */
    fun add(r: EmployeesBirthday) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<EmployeesBirthday>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: EmployeesBirthday) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Removes the head item until none remain; for example, three items give three removals, each
     * at position 0 and each with its own notification.
     */
    fun clear() {
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): EmployeesBirthday = list[0]

    /**
     * Fills the today layout, adds a comma after the name, and is the only holder that sets a
     * click handler on its row.
     */
    inner class HolderToday(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(model: EmployeesBirthday) {
            itemView.apply {
                Glide.with(context).load(model.emp_photo)
                    .placeholder(R.color.grey).error(R.color.grey)
                    .into(findViewById<ImageView>(R.id.imageView))
                findViewById<TextView>(R.id.tvName).text = model.emp_name+","
                findViewById<TextView>(R.id.tvJobPos).text = model.position_name
                findViewById<TextView>(R.id.tvDateBirthday).text = model.emp_birthday_str
            }
            itemView.setSafeOnClickListener { listener(model) }
        }

    }
    inner class HolderPast(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(model: EmployeesBirthday) {
            itemView.apply {
                Glide.with(context).load(model.emp_photo)
                    .placeholder(R.color.grey).error(R.color.grey)
                    .into(findViewById<ImageView>(R.id.ivAvatar))
                findViewById<TextView>(R.id.tvNamePast).text =   model.emp_name
                findViewById<TextView>(R.id.tvJobPosPast).text = model.position_name
                findViewById<TextView>(R.id.tvDateBirthdayPast).text = model.emp_birthday_str
            }
        }

    }


}
