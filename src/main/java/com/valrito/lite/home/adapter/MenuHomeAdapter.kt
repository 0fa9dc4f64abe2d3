/*
 * Shows MenuHomeModel items in the same rv_item_menu_home row layout as MenuAdapter. The icon
 * comes from MenuHomeUtil, mapped from the model's menuIcon value, rather than being loaded by
 * Glide. The list is only ever replaced whole through updateList. A tap on a row hands its model
 * to the constructor's listener.
 */
package com.valrito.lite.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.home.model.MenuHomeModel
import com.valrito.lite.utils.MenuHomeUtil
import kotlinx.android.synthetic.main.rv_item_menu_home.view.*

class MenuHomeAdapter(private val listener: (MenuHomeModel) -> Unit) : BaseAdapter<MenuHomeAdapter.Holder>() {

    var list = mutableListOf<MenuHomeModel>()

    fun updateList(list: MutableList<MenuHomeModel>) {
        // Stores the caller's list object without copying it and redraws all rows.
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_menu_home, parent, false)
        return Holder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bindView(list[position])

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(model: MenuHomeModel) = with(itemView) {
            // setImageResource takes a resource id, so getIcon must give one for menuIcon.
            iconMenuHome.setImageResource(MenuHomeUtil.getIcon(model.menuIcon))
            titleMenuHome.text = model.menuTitle

            // Set again on every bind so a recycled row reports the model it now shows.
            setSafeOnClickListener {
                listener(model)
            }
        }
    }
}
