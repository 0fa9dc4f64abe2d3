/*
 * Binds PresenceList rows into cards showing a date, an optional status badge tinted from the
 * entry's colour, an optional shift name, and start and end values for the shift and for the
 * actual in and out. The current day, month and year are read once, when the adapter is built.
 * bindView compares them with the row position and with sesMont and sesYear to pick an outlined
 * background. fromFilter, sesMont and sesYear are read at bind time, so a change to them shows
 * only in rows bound after it. updateList swaps the whole list, while clear empties it row by row
 * with removal notifications.
 */
package com.valrito.lite.presensi.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.presensi.model.PresenceList
import java.util.Calendar

class RiwayatPresensiAdapter : BaseAdapter<RiwayatPresensiAdapter.Holder>() {
    var list = mutableListOf<PresenceList>()
    /**
     * Zero-based so it can match adapterPosition: on the 15th of a month it is 14, and the row at
     * position 14 is outlined.
     */
    private var curDay: Int = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1
    private val curYear: Int = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Calendar.MONTH counts from 0, so adding 1 gives March as 3, the value compared with sesMont.
     */
    private val curMonth: Int = Calendar.getInstance().get(Calendar.MONTH) + 1

    /**
     * Both are null until set, and a null never equals curMonth or curYear, so a filtered list
     * then outlines no row.
     */
    var sesMont: Int? = null
    var sesYear: Int? = null
    var fromFilter: Boolean = false

    fun updateList(list: MutableList<PresenceList>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.rv_item_riwayat_presensi, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    private fun remove(r: PresenceList) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * Removes the head row on each pass, giving one removal notification per row until list.size
     * reaches zero.
     */
    fun clear() {
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): PresenceList {
        return list[0]
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(presenceList: PresenceList) {
            itemView.findViewById<TextView>(R.id.tvTgl).text =
                presenceList.presenceDate

            // Each field shows or hides its view in both branches because holders are recycled,
            // and a view left visible from an earlier row would keep showing stale text.
            if (presenceList.prestypeName != ""){
                itemView.findViewById<TextView>(R.id.tvStatus).text = presenceList.prestypeName
                itemView.findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
            }else{
                itemView.findViewById<TextView>(R.id.tvStatus).visibility = View.GONE
            }


            if (presenceList.presenceShiftName != ""){
                itemView.findViewById<TextView>(R.id.tvShiftName).text = presenceList.presenceShiftName
                itemView.findViewById<TextView>(R.id.tvShiftName).visibility = View.VISIBLE
            }else{
                itemView.findViewById<TextView>(R.id.tvShiftName).visibility = View.GONE
            }

            // Spaces are removed because Color.parseColor rejects them; with an empty colour the
            // tint list is cleared, so a recycled badge drops the colour of its previous row.
            if (presenceList.prestypeBgColor != ""){
                val hexNeedFix = presenceList.prestypeBgColor!!
                val newHex  = hexNeedFix.replace(" ", "")
                DrawableCompat.setTint(
                    DrawableCompat.wrap(itemView.findViewById<TextView>(R.id.tvStatus).background!!),
                    Color.parseColor(newHex)
                )
            } else {
                DrawableCompat.setTintList(
                    DrawableCompat.wrap(itemView.findViewById<TextView>(R.id.tvStatus).background!!),
                    null
                )
            }

            // Outline the row of the current day
            if (fromFilter) {
                // When filtered, the outline appears only if the filter month and year match
                // today; every other path sets bg_field, so a recycled card never keeps an old
                // outline.
                if (curMonth == sesMont) {
                    if (curYear == sesYear) {
                        if (adapterPosition == curDay) {
                            itemView.findViewById<CardView>(R.id.cardLay).background =
                                ContextCompat.getDrawable(itemView.context, R.drawable.bg_field_matt_outline)
                        } else {
                            itemView.findViewById<CardView>(R.id.cardLay).background =
                                ContextCompat.getDrawable(itemView.context, R.drawable.bg_field)
                        }
                    } else {
                        itemView.findViewById<CardView>(R.id.cardLay).background =
                            ContextCompat.getDrawable(itemView.context, R.drawable.bg_field)
                    }
                } else {
                    itemView.findViewById<CardView>(R.id.cardLay).background =
                        ContextCompat.getDrawable(itemView.context, R.drawable.bg_field)
                }
            }else{
                // Without a filter no month or year is checked, and only the position is compared
                // with curDay.
                if (adapterPosition == curDay) {
                    itemView.findViewById<CardView>(R.id.cardLay).background =
                        ContextCompat.getDrawable(itemView.context, R.drawable.bg_field_matt_outline)
                } else {
                    itemView.findViewById<CardView>(R.id.cardLay).background =
                        ContextCompat.getDrawable(itemView.context, R.drawable.bg_field)
                }
            }

            // A value with a space, such as a date followed by a time, splits into more than one
            // part and uses tvMasukShift and tvMasuk; a value like 08:00, or an empty one, splits
            // into one part and uses the TimeOnly views. The shift start alone decides which pair
            // presenceIn uses as well.
            if (presenceList.presenceShiftStart!!.split(" ").size > 1) {
                itemView.findViewById<TextView>(R.id.tvMasukShift).text =
                    presenceList.presenceShiftStart
                itemView.findViewById<TextView>(R.id.tvMasukShift).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvMasukShiftTimeOnly).visibility = View.GONE

                itemView.findViewById<TextView>(R.id.tvMasuk).text = presenceList.presenceIn
                itemView.findViewById<TextView>(R.id.tvMasuk).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvMasukTimeOnly).visibility = View.GONE

            } else {
                itemView.findViewById<TextView>(R.id.tvMasukShiftTimeOnly).text =
                    presenceList.presenceShiftStart
                itemView.findViewById<TextView>(R.id.tvMasukShiftTimeOnly).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvMasukShift).visibility = View.GONE

                itemView.findViewById<TextView>(R.id.tvMasukTimeOnly).text =
                    presenceList.presenceIn
                itemView.findViewById<TextView>(R.id.tvMasukTimeOnly).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvMasuk).visibility = View.GONE

            }

            // The end follows the same rule: presenceShiftEnd picks between the full and TimeOnly
            // views for both itself and presenceOut, and a null end throws on !!.
            if (presenceList.presenceShiftEnd!!.split(" ").size > 1) {
                itemView.findViewById<TextView>(R.id.tvKeluarShift).text =
                    presenceList.presenceShiftEnd
                itemView.findViewById<TextView>(R.id.tvKeluarShift).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvKeluarShiftTimeOnly).visibility = View.GONE

                itemView.findViewById<TextView>(R.id.tvKeluar).text = presenceList.presenceOut
                itemView.findViewById<TextView>(R.id.tvKeluar).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvKeluarTimeOnly).visibility = View.GONE

            } else {
                itemView.findViewById<TextView>(R.id.tvKeluarShiftTimeOnly).text =
                    presenceList.presenceShiftEnd
                itemView.findViewById<TextView>(R.id.tvKeluarShiftTimeOnly).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvKeluarShift).visibility = View.GONE

                itemView.findViewById<TextView>(R.id.tvKeluarTimeOnly).text =
                    presenceList.presenceOut
                itemView.findViewById<TextView>(R.id.tvKeluarTimeOnly).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvKeluar).visibility = View.GONE

            }
        }
    }
}
