/*
 * Lists shifts to pick from, one ShiftList per row. A row is drawn filled in colorPrimary with
 * white text and a check icon when its isSelect flag is set, and outlined with colorAccent text
 * otherwise. A tap flips that flag on the model object in place and reports the item and its
 * position to a ShiftListListener. The adapter neither redraws the row nor clears other rows'
 * flags, so how many shifts can be selected and when the view updates are up to the listener.
 */
package com.valrito.lite.tukarshift.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.tukarshift.model.ShiftList
import kotlinx.android.synthetic.main.rv_item_tgl_shift.view.*

class TglShiftAdapter(private var listener: ShiftListListener) : BaseAdapter<TglShiftAdapter.Holder>() {

    var list = mutableListOf<ShiftList>()

    // Swaps in the caller's list without copying, so the flags toggled by taps are written into
    // the caller's own objects.
    fun updateList(list: MutableList<ShiftList>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_tgl_shift, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.bindView(item)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(shiftList: ShiftList) {
            with(itemView) {
                tvNamaPegawai.text = shiftList.empName
                tvShift.text = shiftList.shiftName
                tvMasuk.text = shiftList.shiftStart
                tvKeluar.text = shiftList.shiftEnd

                ivSelect.visibility = View.GONE
                // isSelect must be non-null here because the !! throws otherwise, and the same
                // holds for the toggle on click.
                if (shiftList.isSelect!!) {
                    ivSelect.visibility = View.VISIBLE
                    // Each branch sets the background and all eight text colours, so a recycled
                    // row never keeps the look of its previous item.
                    itemBg.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    tvNamaPegawai.setTextColor(ContextCompat.getColor(context, R.color.white))
                    tvShift.setTextColor(ContextCompat.getColor(context, R.color.white))
                    tvMasuk.setTextColor(ContextCompat.getColor(context, R.color.white))
                    tvKeluar.setTextColor(ContextCompat.getColor(context, R.color.white))
                    tvMasukLabel.setTextColor(ContextCompat.getColor(context, R.color.white))
                    tvMasukLabelStrip.setTextColor(ContextCompat.getColor(context, R.color.white))
                    tvKeluarLabel.setTextColor(ContextCompat.getColor(context, R.color.white))
                    tvKeluarLabelStrip.setTextColor(ContextCompat.getColor(context, R.color.white))
                } else {
                    ivSelect.visibility = View.GONE
                    itemBg.background = ContextCompat.getDrawable(context, R.drawable.bg_outline)
                    tvNamaPegawai.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                    tvShift.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                    tvMasuk.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                    tvKeluar.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                    tvMasukLabel.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                    tvMasukLabelStrip.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                    tvKeluarLabel.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                    tvKeluarLabelStrip.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
                }

                // Toggle the selection and let the listener refresh the list
                setOnClickListener {
                    shiftList.isSelect = !shiftList.isSelect!!
                    // adapterPosition is read at click time, so it reflects moves made since
                    // binding, and it is RecyclerView.NO_POSITION (-1) if the row is no longer
                    // bound.
                    listener.onShiftClick(shiftList, adapterPosition)
                }
            }
        }
    }

    // Called once per tap, after the row's isSelect has already been flipped, so the listener sees
    // the new value.
    interface ShiftListListener {
        fun onShiftClick(shiftList: ShiftList, position: Int)
    }


}
