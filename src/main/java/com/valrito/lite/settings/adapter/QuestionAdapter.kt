/*
 * Lists the questions of one category, showing each question's text. Tapping a row serializes the
 * whole QuestionModel to JSON with Gson and starts DetailHelpActivity with it under the "data"
 * extra. The list helpers behave like those in CategoryAdapter: updateList swaps the list object,
 * addAll appends with per-item notices and clear removes from the head.
 */
package com.valrito.lite.settings.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.settings.DetailHelpActivity
import com.valrito.lite.settings.model.QuestionModel
import com.google.gson.Gson
import kotlinx.android.synthetic.main.rv_item_category_child.view.*

class QuestionAdapter : BaseAdapter<QuestionAdapter.Holder>() {
    var list: MutableList<QuestionModel> = mutableListOf()

    // Stores the given list itself, not a copy, and refreshes every row.
    fun updateList(list: MutableList<QuestionModel>){
        this.list = list
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(R.layout.rv_item_category_child, parent, false)
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = list[position]
        holder.bindView(data)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun add(model: QuestionModel) {
        list.add(model)
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<QuestionModel>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(model: QuestionModel) {
        val position: Int = list.indexOf(model)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Each pass removes position 0, so clearing 5 questions sends 5 removal notices.
        while (itemCount > 0) remove(getItem())
    }

    private fun getItem(): QuestionModel {
        return list[0]
    }

    inner class Holder (itemView: View): RecyclerView.ViewHolder(itemView){
        fun bindView(data: QuestionModel) = with(itemView){
            tvQuestion.text = data.question
            // The listener is reset on each bind so it captures the question currently shown by
            // this recycled holder.
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, DetailHelpActivity::class.java)
                // The extra is a JSON String rather than the Parcelable, so the receiver has to
                // parse "data" back into a QuestionModel.
                intent.putExtra("data", Gson().toJson(data))
                itemView.context.startActivity(intent)
            }
        }
    }

}
