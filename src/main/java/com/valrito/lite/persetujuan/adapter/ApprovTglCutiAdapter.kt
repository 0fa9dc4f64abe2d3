/*
 * RecyclerView adapter that lists leave dates, each with a date label and a switch. The switch's
 * starting position comes from the date's status, and each toggle is passed to the listener as the
 * row's position and the new checked state. The host replaces the whole list through updateList,
 * which redraws every row.
 */
package com.valrito.lite.persetujuan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.cuti.model.Dates
import com.google.android.material.switchmaterial.SwitchMaterial

class ApprovTglCutiAdapter(
        private val listener: CutiApproveListener
) : BaseAdapter<ApprovTglCutiAdapter.Holder>() {

    /**
     * Read by getItemCount and onBindViewHolder, and replaced as a whole by updateList.
     */
    var list: List<Dates> = ArrayList()

    /**
     * Position is the holder's adapterPosition when the switch is toggled, and status is true when
     * it is switched on.
     */
    interface CutiApproveListener {
        fun onSwitchChange(position: Int, status: Boolean)
    }

    /**
     * Keeps the caller's list reference, and notifyDataSetChanged makes every visible row bind
     * again.
     */
    fun updateList(list: List<Dates>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.rv_item_approv_tgl_cuti,
                        parent,
                        false
                )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(dates: Dates) {
            itemView.findViewById<TextView>(R.id.tvTgl).text = dates.date

            // Status 3 shows the switch on; status 2 and any other status show it off.
            when (dates.status) {
                2 -> {
                    itemView.findViewById<SwitchMaterial>(R.id.swAction).isChecked = false
                }
                3 -> {
                    itemView.findViewById<SwitchMaterial>(R.id.swAction).isChecked = true
                }
                else -> {
                    itemView.findViewById<SwitchMaterial>(R.id.swAction).isChecked = false
                }
            }

            // This is attached after isChecked is set above, so setting the starting state on a
            // newly created holder does not reach the listener.
            itemView.findViewById<SwitchMaterial>(R.id.swAction)
                    .setOnCheckedChangeListener { p0, p1 ->
                        if (p0.isChecked) {
                            // adapterPosition is read when the toggle happens, not when the row is
                            // bound, so it matches the row's current place in the adapter.
                            listener.onSwitchChange(adapterPosition, true)
                        } else {
                            listener.onSwitchChange(adapterPosition, false)
                        }
                    }
        }
    }
}
