/*
 * Shows LemburMultipleModel entries in a RecyclerView, with one inflated row per entry, dates
 * reformatted for display and a delete button on each row. The list is either replaced whole
 * through updateList or shrunk one row at a time through removeLemburAt. The delete button removes
 * nothing itself: it hands the row's current position and model to the caller's listener, so the
 * caller decides whether to call removeLemburAt.
 */
package com.valrito.lite.lembur.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.lembur.model.LemburMultipleModel
import com.valrito.lite.utils.DateFormatUtil
import kotlinx.android.synthetic.main.rv_item_multiple_lembur.view.*

class LemburMultipleAdapter(private val listener : (Int, LemburMultipleModel) -> Unit): BaseAdapter<LemburMultipleAdapter.Holder>() {
    var list = mutableListOf<LemburMultipleModel>()

    // Keeps the caller's list object as the backing list instead of copying it, so later edits the
    // caller makes to that same list only appear after another notify call.
    fun updateList(list: MutableList<LemburMultipleModel>) {
        this.list = list
        notifyDataSetChanged()
    }

    // The position must be a valid index, because removeAt throws IndexOutOfBoundsException
    // otherwise. After the removal, rows from that position onward are told to rebind; for
    // example, removing index 2 from 5 items leaves 4 and notifies a range starting at 2.
    fun removeLemburAt(position : Int){
        list.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.rv_item_multiple_lembur, parent, false)
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val lembur = list[position]
        holder.bindView(lembur)
    }

    override fun getItemCount(): Int = list.size
    
    inner class Holder(itemView : View): RecyclerView.ViewHolder(itemView){
        fun bindView(model : LemburMultipleModel){
            itemView.run {
                // Each field is parsed with its own input pattern: tglOvertime uses date-only
                // "yyyy-MM-dd", while the start and end times use "dd/MM/yyyy HH:mm:ss". All three
                // are shown with the full month name.
                tvTanggal.text = DateFormatUtil.formatDisplay(model.tglOvertime, "yyyy-MM-dd", "dd MMMM yyyy")
                tvTanggalMulai.text = DateFormatUtil.formatDisplay(model.wktMulai, "dd/MM/yyyy HH:mm:ss", "dd MMMM yyyy HH:mm:ss")
                tvTanggalSelesai.text = DateFormatUtil.formatDisplay(model.wktSelesai, "dd/MM/yyyy HH:mm:ss", "dd MMMM yyyy HH:mm:ss")
                tvKeterangan.text = "${resources.getString(R.string.keterangan)} ${model.keterangan}"

                btHapus.setSafeOnClickListener {
                    // adapterPosition is read when the button is clicked, not when the row is
                    // bound, so after earlier rows are removed the listener still gets this row's
                    // current index.
                    listener.invoke(adapterPosition, model)
                }
            }
        }
    }
}
