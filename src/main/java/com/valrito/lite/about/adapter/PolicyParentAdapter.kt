/*
 * Shows policy categories as expandable rows, each holding a nested list of its entries built with
 * PolicyChildAdapter. Binding a row creates a fresh child adapter filled from the category's
 * contentList and restores the row's open or closed look from openState. Tapping the row flips
 * that look and records the new state. Because openState is keyed by object identity and outlives
 * the holders, a category keeps its state when its view is recycled. Categories never tapped fall
 * back to the layout's initial look.
 */
package com.valrito.lite.about.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.IdentityHashMap
import com.valrito.lite.R
import com.valrito.lite.about.model.CategoryPolicyModel
import com.valrito.lite.base.BaseAdapter

class PolicyParentAdapter : BaseAdapter<PolicyParentAdapter.Holder>() {
    var list: MutableList<CategoryPolicyModel> = ArrayList()
    /**
     * Refers to the child adapter of the most recently bound row, since each bind replaces it.
     */
    var childAdapter: PolicyChildAdapter? = null
    /**
     * Identity keys mean two categories that compare equal still keep separate open states; a
     * missing entry means the row was never tapped.
     */
    private val openState: MutableMap<CategoryPolicyModel, Boolean> = IdentityHashMap()

    fun updateList(list: MutableList<CategoryPolicyModel>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.rv_item_policy_parent, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun add(r: CategoryPolicyModel) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<CategoryPolicyModel>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: CategoryPolicyModel) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        while (itemCount > 0) {
            remove(item)
        }
    }

    private val item: CategoryPolicyModel
        get() = list[0]

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Read once when the holder is created, so these record the layout's starting visibility
         * and arrow angle before any bind changes them.
         */
        private val defaultOpen =
            itemView.findViewById<RecyclerView>(R.id.rvChildList).visibility == View.VISIBLE
        private val defaultRotation = itemView.findViewById<ImageView>(R.id.ivOpen).rotation

        fun bindView(highlightContent: CategoryPolicyModel) {
            if (highlightContent.contentList != null)
                itemView.findViewById<TextView>(R.id.tvCategoryPolicy).text =
                    highlightContent.title.toString().plus(" (${highlightContent.contentList!!.size})")
            else
                itemView.findViewById<TextView>(R.id.tvCategoryPolicy).text =
                    highlightContent.title

            // The child list only displays items, so filter callbacks are ignored
            childAdapter = PolicyChildAdapter(
                isSearch = false,
                listener = object : PolicyChildAdapter.AdapterView {
                    override fun onFinishFilter() {

                    }
                }
            )

            if (highlightContent.contentList != null) {
                // The new child adapter starts with two separate empty lists, so both must be
                // filled; filling only list would show no rows.
                childAdapter!!.list.addAll(highlightContent.contentList!!)
                childAdapter!!.listFilter.addAll(highlightContent.contentList!!)
                childAdapter!!.notifyDataSetChanged()
            }

            itemView.findViewById<RecyclerView>(R.id.rvChildList).apply {
                adapter = childAdapter
                layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            }

            val savedOpen = openState[highlightContent]
            val ivOpen = itemView.findViewById<ImageView>(R.id.ivOpen)
            // Stops any arrow animation left from an earlier bind of this recycled view, so it
            // cannot finish over the restored angle.
            ivOpen.animate().cancel()
            itemView.findViewById<RecyclerView>(R.id.rvChildList).visibility =
                if (savedOpen ?: defaultOpen) View.VISIBLE else View.GONE
            // Open rows point the arrow at 180 degrees and closed rows at 0; rows never tapped
            // keep the layout's angle.
            ivOpen.rotation = when (savedOpen) {
                null -> defaultRotation
                true -> 180f
                false -> 0f
            }
            setSafeOnClickListener(itemView) {
                // The current visibility, not openState, decides which way the tap goes; the new
                // state is then stored for later binds.
                if (itemView.findViewById<RecyclerView>(R.id.rvChildList).visibility == View.VISIBLE) {
                    itemView.findViewById<RecyclerView>(R.id.rvChildList).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.ivOpen).animate().rotation(0f)
                    openState[highlightContent] = false
                } else {
                    itemView.findViewById<RecyclerView>(R.id.rvChildList).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.ivOpen).animate().rotation(180f)
                    openState[highlightContent] = true
                }
            }
        }
    }
}
