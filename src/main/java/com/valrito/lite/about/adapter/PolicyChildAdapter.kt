/*
 * Backs a RecyclerView of policy entries that can be searched by title and reordered by title or
 * date. Two lists are kept: list holds every entry and listFilter holds the rows on screen.
 * updateList and an empty filter query make them the same object, while a non-empty query puts a
 * new subset in listFilter. Row counts, binds and sorts read listFilter, and add and remove keep
 * both lists in step.
 */
package com.valrito.lite.about.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.about.PolicyActivity
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.content.model.Contents
import com.valrito.lite.utils.DateFormatUtil
import java.io.Serializable
import java.util.Collections
import java.util.Locale

class PolicyChildAdapter(var isSearch: Boolean, var listener: AdapterView) :
    BaseAdapter<PolicyChildAdapter.Holder>(), Filterable {
    /**
     * Full set of entries; the filter always searches this list, never listFilter.
     */
    var list: MutableList<Contents> = ArrayList()
    var listFilter: MutableList<Contents> = ArrayList()

    fun updateList(list: MutableList<Contents>) {
        this.list = list
        // Points listFilter at the same object, so later add and remove calls change a single
        // list.
        listFilter = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.rv_item_policy_child, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(listFilter.get(position), position)
    }

    override fun getItemCount(): Int {
        return listFilter.size
    }

    private fun add(r: Contents) {
        list.add(r)
        // Identity, not equality, decides whether to add a second time: when both names point to
        // one list, adding again would duplicate the row.
        if (listFilter !== list) listFilter.add(r)
        // The notified position is the new last index of the shown list, e.g. 4 after a fifth row
        // is added.
        notifyItemInserted(listFilter.size - 1)
    }

    fun addAll(moveResults: List<Contents>) {
        for (result in moveResults) {
            add(result)
        }
    }

    /**
     * The index is looked up in `listFilter`; the item is also dropped from `list` when the two
     * are separate objects.
     */
    private fun remove(r: Contents) {
        val position = listFilter.indexOf(r)
        if (position > -1) {
            if (listFilter !== list) list.remove(r)
            listFilter.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Removes the first shown row until none remain, sending one removal notification per row;
        // while a narrowed filter is active, entries outside it stay in list.
        while (itemCount > 0) {
            remove(item)
        }
    }

    private val item: Contents
        get() = listFilter.get(0)

    /**
     * Sorts only listFilter, so when it is the same object as list the full list is reordered too.
     * String.compareTo is case-sensitive, so "Zeta" sorts before "alpha"; a null title throws.
     */
    fun sortListClear() {
        // TitleWise Sorting ...
        Collections.sort(listFilter, Comparator { o1, o2 ->
            o1.contentTitle!!.compareTo(
                o2.contentTitle!!
            )
        })
        notifyDataSetChanged()
    }

    fun sortListZA() {
        // Reverse TitleWise Sorting
        Collections.sort(listFilter, Comparator { o1, o2 ->
            o2.contentTitle!!.compareTo(
                o1.contentTitle!!
            )
        })
        notifyDataSetChanged()
    }

    /**
     * Parses each contentDate with the pattern dd MMMM yyyy through DateFormatUtil and compares in
     * reverse, so the largest value comes first; a null date or a null parse result throws.
     */
    fun sortListLatest() {
        // DateTime Higher Value on Top @ Main List Sort
        Collections.sort(listFilter, Comparator { o1, o2 ->
            DateFormatUtil.stringToLong(
                o2.contentDate!!, "dd MMMM yyyy"
            )!!.compareTo(
                DateFormatUtil.stringToLong(o1.contentDate!!, "dd MMMM yyyy")!!
            )
        })

        notifyDataSetChanged()
    }

    /**
     * Same comparison as sortListLatest with the operands swapped, so the smallest parsed value
     * comes first.
     */
    fun sortListOldest() {
        // DateTime Higher Value Below @ Main List Sort
        Collections.sort(listFilter, Comparator { o1, o2 ->
            DateFormatUtil.stringToLong(
                o1.contentDate!!, "dd MMMM yyyy"
            )!!.compareTo(
                DateFormatUtil.stringToLong(o2.contentDate!!, "dd MMMM yyyy")!!
            )
        })
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Filter runs this on a worker thread; `publishResults` swaps the rows on the main
             * thread and then fires `onFinishFilter`.
             */
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val charString = charSequence.toString()
                val resultList: MutableList<Contents>
                // An empty query hands back list itself, so publishing it makes listFilter the
                // same object as list again.
                if (charString.isEmpty()) {
                    resultList = list
                } else {
                    val filteredList: MutableList<Contents> = ArrayList()
                    for (highlightContent in list) {
                        // Case-insensitive substring match using Locale.ROOT: the query "priv"
                        // matches the title "Privacy Notice". A null title throws.
                        if (highlightContent.contentTitle!!.lowercase(Locale.ROOT)
                                .contains(charString.lowercase(Locale.ROOT))
                        ) {
                            filteredList.add(highlightContent)
                        }
                    }
                    resultList = filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = resultList

                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // Missing results leave an empty shown list rather than keeping the old rows.
                listFilter = if (filterResults?.values != null) {
                    filterResults.values as MutableList<Contents>
                } else {
                    ArrayList()
                }

                notifyDataSetChanged()
                listener.onFinishFilter()
            }
        }
    }

    interface AdapterView {
        fun onFinishFilter()
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(highlightContent: Contents, position: Int) {
            // Outside search mode, rows alternate shading by adapter position: 0, 2 and 4 get
            // colorMonocrome10 and 1 and 3 get white. In search mode every row is white.
            if (!isSearch) {
                if (position % 2 == 0) {
                    itemView.setBackgroundColor(itemView.resources.getColor(R.color.colorMonocrome10))
                } else {
                    itemView.setBackgroundColor(itemView.resources.getColor(R.color.white))
                }
            } else {
                itemView.setBackgroundColor(itemView.resources.getColor(R.color.white))
            }

            // The attachment label shows only when isContentAttachment is exactly 1.
            if (highlightContent.isContentAttachment != 1)
                itemView.findViewById<LinearLayout>(R.id.llAttachmentText).visibility = View.GONE
            else
                itemView.findViewById<LinearLayout>(R.id.llAttachmentText).visibility = View.VISIBLE

            itemView.findViewById<TextView>(R.id.tvTitleContentChild).text =
                highlightContent.contentTitle
            // Shows contentDate without its last six characters; a null date throws.
            itemView.findViewById<TextView>(R.id.tvTglContent).text =
                highlightContent.contentDate!!.dropLast(6)

            // Opens PolicyActivity for this entry, passing its contentId and title as extras.
            setSafeOnClickListener(
                itemView
            ) {
                itemView.context.startActivity(
                    Intent(itemView.context, PolicyActivity::class.java)
                        .putExtra("contentId", highlightContent.contentId as Serializable?)
                        .putExtra("title", highlightContent.contentTitle)
                )
            }
        }
    }
}
