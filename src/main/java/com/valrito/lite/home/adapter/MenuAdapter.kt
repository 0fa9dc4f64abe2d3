/*
 * Binds DataMenu items to rv_item_menu_home rows in a RecyclerView, loading each icon with Glide
 * and passing a tapped item to the listener given at construction. The list can be replaced whole
 * through updateList, which redraws every row, or changed item by item through add, addAll and
 * clear, which send notifications for each position.
 */
package com.valrito.lite.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.home.model.DataMenu
import kotlinx.android.synthetic.main.rv_item_menu_home.view.*

class MenuAdapter(private val listener: (DataMenu) -> Unit) : BaseAdapter<MenuAdapter.Holder>() {

    // getItemCount and onBindViewHolder read this list directly, so a change made to it from
    // outside stays unseen by RecyclerView until a notify call.
    var list = mutableListOf<DataMenu>()

    fun updateList(list: MutableList<DataMenu>) {
        // The caller's list object is kept itself, not copied, so later add and clear calls also
        // change that list.
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_menu_home, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bindView(list[position])

    override fun getItemCount() = list.size

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(model: DataMenu) = with(itemView) {
            // An empty menuImage falls back to menuLocal. Both branches skip Glide's disk and
            // memory caches, so the image is fetched again on every bind.
            if (model.menuImage == "") {
                Glide.with(itemView.context)
                    .load(model.menuLocal)
                    .placeholder(R.drawable.ic_logo_space)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(findViewById<ImageView>(R.id.iconMenuHome))
            } else {
                Glide.with(itemView.context)
                    .load(model.menuImage)
                    .placeholder(R.drawable.ic_logo_space)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(findViewById<ImageView>(R.id.iconMenuHome))
            }

            titleMenuHome.text = model.menuName

            // A new listener holding this row's model is set on every bind, so a recycled view
            // reports the item it now shows.
            setSafeOnClickListener {
                listener(model)
            }
        }
    }


    fun add(data: DataMenu) {
        list.add(data)
        // The new item is last, so its index is size minus one: adding to 3 items notifies
        // position 3.
        notifyItemInserted(list.size - 1)
    }

    fun addAll(dataMenus: List<DataMenu>) {
        // Each item goes through add, so one insertion notice is sent per item rather than one
        // notice for the whole range.
        for (note in dataMenus) {
            add(note)
        }
    }

    private fun remove(menu: DataMenu) {
        val position: Int = list.indexOf(menu)
        // indexOf gives -1 when no equal item exists, and then nothing is removed or notified.
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Removes the head item until the list is empty; with 3 items this sends three removals,
        // each at position 0. getItem runs only while the list is non-empty.
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): DataMenu {
        return list[0]
    }
}
