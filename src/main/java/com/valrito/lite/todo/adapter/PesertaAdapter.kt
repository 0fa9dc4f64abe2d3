/*
 * Lists Employees in a RecyclerView with a name search and checkboxes, and gathers the checked
 * entries in checkedList. Two references are kept: list holds every entry and listFilter holds
 * what is shown. Both point to the same list until a filter result replaces listFilter. Android's
 * Filter computes matches in performFiltering and then swaps them in through publishResults.
 * Checked state lives on each Employees object, so a tap or updateChecked changes it in one place
 * and filtering keeps it.
 */
package com.valrito.lite.todo.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.direktori.model.Employees

import java.util.Locale

import kotlinx.android.synthetic.main.rv_item_peserta.view.*

class PesertaAdapter : BaseAdapter<PesertaAdapter.Holder>(), Filterable {
    var list: MutableList<Employees> = mutableListOf()
    // Starts as the same object as list, so changes made through list stay visible here until a
    // filter publishes another list.
    var listFilter: List<Employees> = list
    var checkedList = arrayListOf<Employees>()

    fun updateList(list: MutableList<Employees>) {
        this.list = list
        listFilter = list
        notifyDataSetChanged()
    }

    // Marks every row whose id equals the given id and appends it to checkedList; a row with a
    // null id never matches.
    fun updateChecked(id: Int) {
        // update checked of matched id
        list.forEachIndexed { i, rows ->
            if (rows.id != null && rows.id == id) {
                list[i].isSelected = true
                checkedList.add(rows)
            }
        }
        Log.e("linkAdapter", "size checked list = ${checkedList.size}")
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflater = LayoutInflater.from(parent.context)
        return Holder(inflater.inflate(R.layout.rv_item_peserta, parent, false))
    }

    // Binds from listFilter, so adapter positions refer to the filtered rows and not to list.
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(listFilter[position])
    }

    override fun getItemCount(): Int {
        return listFilter.size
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

    // Pointing listFilter back at list first makes itemCount follow list. For example, with 2 of 5
    // rows filtered and no re-alias, removals from list would leave itemCount at 2 and the loop
    // would never end.
    fun clear() {
        listFilter = list
        notifyDataSetChanged()
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): Employees {
        return list[0]
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query returns the full list itself. Any other query keeps names that
             * contain it, ignoring case under Locale.ROOT, so "an" matches both "ANA" and "Dan".
             * Each name is asserted non-null.
             */
            override fun performFiltering(p0: CharSequence?): FilterResults {
                val char = p0.toString()
                val filtered = if (char.isEmpty()) {
                    list
                } else {
                    val filteredList = mutableListOf<Employees>()
                    list.forEach {
                        if (it.name!!.lowercase(Locale.ROOT)
                                .contains(char.lowercase(Locale.ROOT))
                        ) {
                            filteredList.add(it)
                        }
                    }

                    filteredList
                }

                val filterResults = FilterResults()
                filterResults.values = filtered

                return filterResults
            }

            override fun publishResults(p0: CharSequence?, p1: FilterResults?) {
                // Replaces only the rows on screen; list keeps every entry, so each new query
                // searches the full set.
                listFilter = p1!!.values as ArrayList<Employees>
                notifyDataSetChanged()
            }

        }
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(rows: Employees) {
            itemView.apply {
                // photo is asserted non-null. An empty value, or one without "http", gets a
                // default drawable chosen by empGender, ignoring case: "L" loads ic_default_male
                // and "P" loads ic_default_female. Any other value leaves ivPeserta untouched.
                if (rows.photo!!.isEmpty() || !rows.photo!!.contains("http")) {
                    if(rows.empGender.equals("L", true)) {
                        Glide.with(itemView.context).load(R.drawable.ic_default_male)
                            .apply(
                                RequestOptions().circleCrop().placeholder(R.drawable.circle_grey)
                                    .error(R.drawable.circle_grey)
                            )
                            .into(ivPeserta)
                    } else if(rows.empGender.equals("P", true)) {
                        Glide.with(itemView.context).load(R.drawable.ic_default_female)
                            .apply(
                                RequestOptions().circleCrop().placeholder(R.drawable.circle_grey)
                                    .error(R.drawable.circle_grey)
                            ).into(ivPeserta)
                    }
                } else {
                    // circle_grey shows while the photo loads and again if loading fails.
                    Glide.with(itemView.context).load(rows.photo)
                        .apply(
                            RequestOptions().circleCrop().placeholder(R.drawable.circle_grey)
                                .error(R.drawable.circle_grey)
                        )
                        .into(ivPeserta)
                }

                tvPeserta.text = rows.name
                // Holders are recycled, so the checkbox is reset from the model on every bind.
                cbPeserta.isChecked = rows.isSelected
                // The toggle reads the model's isSelected, not the checkbox, so the model, the
                // checkbox and checkedList stay in step. Unchecking removes the first equal entry
                // from checkedList.
                vPeserta.setSafeOnClickListener {
                    cbPeserta.isChecked = !rows.isSelected
                    if (cbPeserta.isChecked) {
                        rows.isSelected = true
                        checkedList.add(rows)
                        Log.e("Peserta Adapter", "add ${rows.name}")
                    } else {
                        rows.isSelected = false
                        checkedList.remove(rows)
                        Log.e("Peserta Adapter", "remove ${rows.name}")
                    }
                }
            }
        }
    }
}
