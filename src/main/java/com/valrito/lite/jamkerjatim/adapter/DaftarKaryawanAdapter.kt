/*
 * Shows employees as checkbox rows in a RecyclerView, each labelled with the employee's name and
 * ticked from its selection flag. updateList swaps in the caller's list and redraws every row. A
 * tap writes the checkbox's new state back into that Employee object. It then reports the employee
 * and its current adapter position to the listener.
 */
package com.valrito.lite.jamkerjatim.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.jamkerjatim.model.Employee

class DaftarKaryawanAdapter(private val listener: DaftarKaryawanListner) : BaseAdapter<DaftarKaryawanAdapter.Holder>() {

    var list: List<Employee> = mutableListOf()

    interface DaftarKaryawanListner {
        fun onKaryawanClick(employee: Employee, pos: Int)
    }

    fun updateList(list: List<Employee>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.rv_item_daftar_karyawan, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(employee: Employee) {
            itemView.findViewById<CheckBox>(R.id.cbKaryawan).text = employee.empName
            // isSelect must be non-null here; the model defaults it to false.
            itemView.findViewById<CheckBox>(R.id.cbKaryawan).isChecked = employee.isSelect!!

            itemView.findViewById<CheckBox>(R.id.cbKaryawan).setOnClickListener {
                // The checkbox is read after the click has toggled it, so the model matches what
                // the user now sees.
                employee.isSelect = itemView.findViewById<CheckBox>(R.id.cbKaryawan).isChecked
                listener.onKaryawanClick(employee, adapterPosition)
            }

        }
    }
}
