/*
 * Shows help questions in a RecyclerView, one text row per QuestionModel, and tapping a row opens
 * LoginHelpDetailActivity with that model passed as JSON. The backing list can be swapped
 * wholesale with updateList, grown with addAll or emptied with clear, and each path notifies the
 * adapter so the rows refresh.
 */
package com.valrito.lite.login.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.login.LoginHelpDetailActivity
import com.valrito.lite.settings.model.QuestionModel
import com.google.gson.Gson

import java.util.ArrayList

class QuestionLoginAdapter : BaseAdapter<QuestionLoginAdapter.Holder>() {

    var list: MutableList<QuestionModel> = ArrayList()

    @SuppressLint("NotifyDataSetChanged")
    fun updateList(list: MutableList<QuestionModel>) {
        // The caller's list object itself is kept, so later addAll or clear calls change that same
        // list.
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_question_login, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun add(r: QuestionModel) {
        list.add(r)
        // The new item is always last, e.g. a list grown to size 3 reports an insertion at
        // position 2.
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<QuestionModel>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: QuestionModel) {
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Takes the first item each time, and indexOf finds it at position 0, so items go one at a
        // time from the front, with one removal notice each.
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): QuestionModel {
        return list[0]
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(data: QuestionModel) {
            itemView.findViewById<TextView>(R.id.tvQuestion).text = data.question

            itemView.setOnClickListener {
                val intent = Intent(itemView.context, LoginHelpDetailActivity::class.java).apply {
                    // The detail screen receives the whole model as a Gson JSON string under the
                    // "data" extra.
                    putExtra("data", Gson().toJson(data))
                }
                itemView.context.startActivity(intent)
            }
        }
    }

}
