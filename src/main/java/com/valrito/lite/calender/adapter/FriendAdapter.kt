/*
 * Shows Employees in a RecyclerView, each with a photo or a gender-based default image, the name
 * with the nick name in bold, the position and the unit. A tap passes the employee to the
 * constructor's callback. Unlike the calendar adapters, add and remove are public, so callers can
 * change single rows. filterDirectory sorts the backing list in place and then redraws all rows.
 */
package com.valrito.lite.calender.adapter

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.direktori.model.Employees
import kotlinx.android.synthetic.main.rv_item_remove_friend.view.*

class FriendAdapter(private val listener: (employees: Employees) -> Unit) : BaseAdapter<FriendAdapter.Holder>() {
    var list = mutableListOf<Employees>()
    // JvmName avoids a clash with the JVM getter getList that the var already generates.
    @JvmName("listOf") fun getList() = list

    fun updateList(list: MutableList<Employees>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context)
            .inflate(R.layout.rv_item_remove_friend, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    // Appends to the end and notifies that position, so with four items already present, position
    // 4 is inserted.
    fun add(r: Employees) {
        list.add(r)
        notifyItemInserted(list.size -1)
    }

    fun addAll(moveResults: List<Employees>) {
        for (result in moveResults) {
            add(result)
        }
    }

    /**
     * Removes an item from the list
     */
    fun remove(r: Employees) {
        // indexOf uses equals, so when equal employees appear more than once only the first is
        // removed.
        val position: Int = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Repeatedly removes the first item, sending one notification each, until itemCount is
        // zero.
        while (itemCount > 0) remove(getItem())
    }

    private fun getItem(): Employees {
        return list[0]
    }

    // Type 1 sorts by name A to Z, 2 by unit, 3 by position and 4 by name Z to A; any other value
    // leaves the list unchanged. String compareTo is case-sensitive, so "Zed" sorts before "adi".
    // A null in the chosen field throws. A full refresh is used because any row may move.
    fun filterDirectory(type: Int) {
        when(type) {
            1 ->  {
                // Sort by Nama Name A-Z
                list.sortWith { lhs, rhs -> lhs.name!!.compareTo(rhs.name!!) }
                notifyDataSetChanged()
            }
            2 ->  {
                // Sort by Divisi
                list.sortWith { lhs, rhs -> lhs.unit!!.compareTo(rhs.unit!!) }
                notifyDataSetChanged()
            }
            3 ->  {
                // Sort by Jabatan
                list.sortWith { lhs, rhs -> lhs.position!!.compareTo(rhs.position!!) }
                notifyDataSetChanged()
            }
            4 ->  {
                // Sort by name Z-A
                list.sortWith { lhs, rhs -> rhs.name!!.compareTo(lhs.name!!) }
                notifyDataSetChanged()
            }
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(employees: Employees) {
            // The photo is loaded only if it is non-empty and contains "http" in any case anywhere
            // in the string; otherwise the default image is used.
            if (!employees.photo.isNullOrEmpty() && employees.photo!!.contains("http", true)) {
                Glide.with(itemView.context).load(employees.photo)
                    .centerCrop()
                    .placeholder(R.drawable.circle_grey)
                    .error(R.drawable.error_image_generic)
                    .into(itemView.ivKaryawan)
            }else{
                // Clearing cancels any earlier Glide request on this recycled view, so a late
                // photo cannot overwrite the default image.
                Glide.with(itemView.context).clear(itemView.ivKaryawan)
                // L or M means male and P or F means female, ignoring case. Any other value shows
                // no image.
                if (employees.empGender.equals("L", true) || employees.empGender.equals("M", true)) {
                    itemView.ivKaryawan.setImageResource(R.drawable.ic_default_male)
                }else if (employees.empGender.equals("P", true) || employees.empGender.equals("F", true)) {
                    itemView.ivKaryawan.setImageResource(R.drawable.ic_default_female)
                }else{
                    // A null image makes sure a recycled row does not keep the previous employee's
                    // picture.
                    itemView.ivKaryawan.setImageDrawable(null)
                }
            }

            val stringBold = "<b>${employees.nick_name}</b>"
            // Every occurrence of the nick name in the full name is wrapped in bold tags; for name
            // "Jo Smith" and nick "Jo" this gives "<b>Jo</b> Smith". Both values must be non-null.
            val bold = employees.name!!.replace(employees.nick_name!!, stringBold)
            itemView.tvNama.text = Html.fromHtml(bold)

            // A missing position is shown as "-" so the row never looks blank.
            if (!employees.position.isNullOrEmpty()) {
                itemView.tvPosisi.text = employees.position
            }else{
                itemView.tvPosisi.text = "-"
            }

            itemView.tvDivisi.text = employees.unit

            // The click handler is set on each bind, so it always captures the employee currently
            // shown in this row.
            itemView.setSafeOnClickListener {
                listener.invoke(employees)
            }
        }
    }
}
