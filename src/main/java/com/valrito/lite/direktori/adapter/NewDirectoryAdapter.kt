/*
 * Renders employee rows showing a photo or a gender-based default image, the name with the
 * nickname in bold, the position and the unit. A row tap goes to listener and a tap on the chat
 * icon goes to chat. The list is replaced, added to and cleared the same way as in the filter
 * adapter. filterDirectory reorders it in place by a numeric code. showMenu, isMenuShown and
 * closeMenu work on each item's showMenu flag and refresh all rows after every change.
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

class NewDirectoryAdapter(private val listener: (Employees) -> Unit, private val chat: (Employees) -> Unit) :
    BaseAdapter<NewDirectoryAdapter.Holder>() {
    var list: MutableList<Employees> = ArrayList()

    fun updateList(list: MutableList<Employees>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_new_directory, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun add(r: Employees) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<Employees>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: Employees) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): Employees {
        return list[0]
    }

    /**
     * Code 1 sorts by name ascending, 2 by name descending, 3 by unit and 4 by position, and any
     * other code falls back to name ascending. String comparison is case-sensitive by character
     * code, so "ana" sorts after "Zed". A null field in any compared item throws from the !!
     * operator.
     */
    fun filterDirectory(type: Int) {
        when (type) {
            1 -> {
                list.sortWith { lhs, rhs -> lhs.name!!.compareTo(rhs.name!!) }
                notifyDataSetChanged()
            }

            2 -> {
                list.sortWith { lhs, rhs -> rhs.name!!.compareTo(lhs.name!!) }
                notifyDataSetChanged()
            }

            3 -> {
                list.sortWith { lhs, rhs -> lhs.unit!!.compareTo(rhs.unit!!) }
                notifyDataSetChanged()
            }

            4 -> {
                list.sortWith { lhs, rhs -> lhs.position!!.compareTo(rhs.position!!) }
                notifyDataSetChanged()
            }

            else -> {
                list.sortWith { lhs, rhs -> lhs.name!!.compareTo(rhs.name!!) }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * All flags are reset first so only the item at position stays flagged. A position outside the
     * list throws after that reset has already run.
     */
    fun showMenu(position: Int) {
        for (i in list.indices) {
            list[i].showMenu = false
        }

        list[position].showMenu = true
        notifyDataSetChanged()
    }

    /**
     * Returns true at the first flagged item, and false for an empty list.
     */
    fun isMenuShown(): Boolean {
        for (i in list.indices) {
            if (list[i].showMenu) return true
        }

        return false
    }

    fun closeMenu() {
        for (i in list.indices) {
            list[i].showMenu = false
        }

        notifyDataSetChanged()
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(employees: Employees) {
            // The default image is used when photo is null, empty, or lacks "http" in any letter
            // case. Clearing Glide first cancels any load still pending for this recycled view, so
            // that load cannot replace the default image.
            if (employees.photo.isNullOrEmpty() || !employees.photo!!.contains(
                    "http", true
                )
            ) {
                Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.ivKaryawan))
                // Gender codes are matched ignoring case: "L" or "M" selects the male icon, "P" or
                // "F" the female icon. Any other value, including null, sets no image.
                if (employees.empGender.equals("L", true) || employees.empGender.equals("M", true)) {
                    itemView.findViewById<ImageView>(R.id.ivKaryawan).setImageResource(R.drawable.ic_default_male)
                } else if (employees.empGender.equals("P", true) || employees.empGender.equals("F", true)) {
                    itemView.findViewById<ImageView>(R.id.ivKaryawan).setImageResource(R.drawable.ic_default_female)
                }
            } else {
                // Shows grey while loading and also when the load fails, and crops the photo to
                // fill the view.
                Glide.with(itemView.context).load(employees.photo).placeholder(R.color.grey).apply {
                    centerCrop()
                }.error(R.color.grey).into(itemView.findViewById(R.id.ivKaryawan))
            }

            // Every case-sensitive occurrence of nick_name inside name is wrapped in bold tags.
            // For example, name "Jo Lee" with nick_name "Jo" becomes "<b>Jo</b> Lee". The result
            // is parsed as HTML, so markup already in a name is interpreted too. A null name or
            // nick_name throws.
            val replacement = "<b>" + employees.nick_name + "</b>"
            val old = employees.name
            val replace = old!!.replace(employees.nick_name!!, replacement)
            itemView.findViewById<TextView>(R.id.tvNama).text = Html.fromHtml(replace)
            // A null or empty position is shown as "-", while unit is displayed as it is.
            if (employees.position.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.tvPosisi).text = "-"
            } else {
                itemView.findViewById<TextView>(R.id.tvPosisi).text = employees.position
            }
            itemView.findViewById<TextView>(R.id.tvDivisi).text = employees.unit

            itemView.findViewById<ImageView>(R.id.ivChat).setSafeOnClickListener {
                chat(employees)
            }

            itemView.setSafeOnClickListener {
                listener(employees)
            }
        }
    }
}
