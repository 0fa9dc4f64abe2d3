/*
 * Shows Employees in a RecyclerView list, binding each row's photo or gender icon, name with the
 * nickname in bold, position and unit. Rows are added, removed or cleared one at a time with
 * item-level notifications. Full replacement and in-place sorting use notifyDataSetChanged
 * instead. A row tap passes its Employees to the listener given in the constructor.
 */
package com.valrito.lite.direktori.adapter

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.direktori.model.Employees

class DirectoryAdapter(val listener: (Employees) -> Unit) : BaseAdapter<DirectoryAdapter.Holder>() {

    var list: MutableList<Employees> = mutableListOf()

    fun updateList(list: MutableList<Employees>) {
        // The caller's list object is kept, not copied, so later changes made through this adapter
        // also change the caller's list.
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(R.layout.rv_item_directory, parent, false)
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun add(r: Employees) {
        list.add(r)
        // The new item is appended, so its position is the last index.
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<Employees>) {
        for (result in moveResults) {
            add(result)
        }
    }

    fun remove(r: Employees) {
        // Only the first element equal to r is removed; if none matches, nothing changes.
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Removes from the head each time, sending one removal notification at position 0 per item
        // until itemCount reaches 0.
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): Employees {
        return list[0]
    }

    /**
     * Type 1 sorts by name ascending, 2 by unit, 3 by position, 4 by name descending, and any
     * other value leaves the order unchanged. String compareTo is case-sensitive, so "Zed" sorts
     * before "adam". A null field in the chosen key throws.
     */
    fun filterDirectory(type: Int) {
        when(type){
            1 -> {
                list.sortWith { lhs, rhs ->
                    lhs.name!!.compareTo(
                        rhs.name!!
                    )
                }
                this.notifyDataSetChanged()
            }
            2 -> {
                list.sortWith { lhs, rhs ->
                    lhs.unit!!.compareTo(
                        rhs.unit!!
                    )
                }
                this.notifyDataSetChanged()
            }
            3 -> {
                list.sortWith { lhs, rhs ->
                    lhs.position!!.compareTo(
                        rhs.position!!
                    )
                }
                this.notifyDataSetChanged()
            }
            4 -> {
                list.sortWith { lhs, rhs ->
                    rhs.name!!.compareTo(
                        lhs.name!!
                    )
                }
                this.notifyDataSetChanged()
            }
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(directory: Employees) {
            val v = itemView
            // Only a photo value containing "http" in any case is loaded. Otherwise gender L/M or
            // P/F picks a default icon, and any other value leaves the image cleared.
            if (!directory.photo.isNullOrEmpty() && directory.photo!!.contains("http", true)) {
                Glide.with(v.context)
                    .load(directory.photo)
                    .centerCrop()
                    .placeholder(R.drawable.circle_grey)
                    .error(R.drawable.error_image_generic)
                    .into(v.findViewById<ImageView>(R.id.ivKaryawan))
            } else {
                // Clearing the view first stops an earlier load on this recycled row from filling
                // it later.
                Glide.with(v.context).clear(v.findViewById<ImageView>(R.id.ivKaryawan))
                if (directory.empGender.equals("L", true)
                    || directory.empGender.equals(
                        "M",
                        true
                    )
                ) v.findViewById<ImageView>(R.id.ivKaryawan).setImageResource(R.drawable.ic_default_male)
                else if (directory.empGender.equals(
                        "P",
                        true
                    ) || directory.empGender.equals("F", true)
                ) v.findViewById<ImageView>(R.id.ivKaryawan)
                    .setImageResource(R.drawable.ic_default_female)
            }

            val nickname = "<b>" + directory.nick_name + "</b>"
            val name = directory.name!!
            val nick = directory.nick_name!!
            // For name "Ana Lee" and nick_name "Ana" this gives "<b>Ana</b> Lee". A nick_name not
            // found in name leaves the name unchanged, and either value being null throws.
            val htmlspannablestring = (name.replace(nick, nickname))

            (v.findViewById(R.id.tvNama) as TextView).text = Html.fromHtml(htmlspannablestring)

            if (!directory.position.isNullOrEmpty()) {
                v.findViewById<TextView>(R.id.tvPosisi).text = directory.position
            } else {
                // An empty or null position shows "-" so the row never shows a blank position.
                v.findViewById<TextView>(R.id.tvPosisi).text = "-"
            }

            v.findViewById<TextView>(R.id.tvDivisi).text = directory.unit

            setSafeOnClickListener(v) {
                // The Employees bound at this moment is captured, so a rebind replaces the
                // listener with one for the new item.
                listener(directory)
            }
        }
    }
}
