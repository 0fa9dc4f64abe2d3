/*
 * Displays help categories as expandable rows, each holding a nested list of its questions.
 * Binding a row builds a fresh QuestionAdapter from that category's questions, attaches it to the
 * row's inner RecyclerView and resets the row to collapsed with its arrow at -90 degrees; tapping
 * the row toggles the inner list and rotates the arrow. The backing list can be replaced with
 * updateList, appended with addAll or emptied with clear. The childAdapter field is overwritten on
 * every bind, so it holds the adapter of the most recently bound row.
 */
package com.valrito.lite.settings.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.settings.model.CategoryModel
import kotlinx.android.synthetic.main.rv_item_category.view.*

class CategoryAdapter : BaseAdapter<CategoryAdapter.Holder>() {
    var list: MutableList<CategoryModel> = mutableListOf()

    var childAdapter: QuestionAdapter? = null

    // Keeps the caller's list object rather than copying it, so later changes to that list show up
    // on the next refresh.
    fun updateList(list: MutableList<CategoryModel>){
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(R.layout.rv_item_category, parent, false)
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = list[position]
        holder.bindView(data)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun add(model: CategoryModel) {
        list.add(model)
        // Notifies the index of the appended element: growing from 3 to 4 items notifies position
        // 3.
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<CategoryModel>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(model: CategoryModel) {
        val position: Int = list.indexOf(model)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Removes the head item until the list is empty, so n items produce n separate removal
        // notices at position 0.
        while (itemCount > 0) remove(getItem())
    }

    private fun getItem(): CategoryModel {
        return list[0]
    }

    inner class Holder (itemView: View): RecyclerView.ViewHolder(itemView){
        fun bindView(data: CategoryModel) = with(itemView){
            tvCategory.text = data.title

            // A new child adapter is made on every bind because holders are recycled across
            // categories; null questions are dropped and a null question list gives an empty child
            // list.
            childAdapter = QuestionAdapter()
            childAdapter!!.list.addAll(
                data.questionList?.filterNotNull() ?: emptyList()
            )
            childAdapter!!.notifyDataSetChanged()
            rvChildList.adapter = childAdapter

            rvChildList.layoutManager = LinearLayoutManager(rvChildList.context, LinearLayoutManager.VERTICAL, false)

            // Recycled rows may have been left expanded, so each bind forces the collapsed state;
            // cancelling the animation first stops a running rotation from overriding the -90 set
            // below.
            rvChildList.visibility = View.GONE
            ivOpen.animate().cancel()
            ivOpen.rotation = -90.0f

            itemView.setOnClickListener {
                if (rvChildList.visibility == View.VISIBLE){
                    rvChildList.visibility = View.GONE
                    ivOpen.animate().rotation(-90.0f)
                }else{
                    rvChildList.visibility = View.VISIBLE
                    // The arrow turns 180 degrees between the collapsed (-90) and expanded (90)
                    // positions.
                    ivOpen.animate().rotation(90.0f)
                }
            }
        }
    }



}
