/*
 * Binds Notification items to rv_item_notifikasi rows and reports each row tap to the
 * NotificationListener along with the row's position. updateList replaces the whole list and calls
 * notifyDataSetChanged. addAll appends items and clear removes them, each sending one notification
 * per item. Both cast list to MutableList, so they need the current list to be mutable, as the
 * initial ArrayList is.
 */
package com.valrito.lite.notifikasi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.notifikasi.model.Notification
import kotlinx.android.synthetic.main.rv_item_notifikasi.view.*

class NotifikasiAdapter(private val listener: NotificationListener) :
    BaseAdapter<NotifikasiAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.rv_item_notifikasi, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    var list: List<Notification> = ArrayList()

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(notification: Notification) {

            itemView.tvTgl.text = notification.notificationDate
            itemView.tvTitle.text = notification.notificationTitle
            itemView.tvAlasan.text = notification.notificationContent

            // Content that is just "pada tanggal " (any case), with no date after it, is shown as
            // "Pada Tanggal -".
            if (notification.notificationContent.equals("pada tanggal ", true)) {
                itemView.tvAlasan.text = "Pada Tanggal -"
            }

            // The unread marker shows for 0 and hides for 1; for any other value, null included,
            // the recycled row keeps its previous visibility.
            when (notification.notificationIsRead) {
                0 -> {
                    itemView.ivRead.visibility = View.VISIBLE
                }
                1 -> {
                    itemView.ivRead.visibility = View.GONE
                }
            }
            // adapterPosition is read when the tap happens, so it reflects the row's position at
            // that moment.
            setSafeOnClickListener(itemView) {
                listener.onNotifClick(notification, adapterPosition)
            }

        }

    }

    private fun add(r: Notification) {
        (list as MutableList).add(r)
        // size - 1 is the index of the item just appended.
        notifyItemInserted(list.size - 1)
    }

    fun addAll(moveResults: List<Notification>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: Notification?) {
        val position = list.indexOf(r)
        // indexOf uses data-class equality, so the first equal item is removed; -1 means not
        // found.
        if (position > -1) {
            (list as MutableList).removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Removes the first item repeatedly until none remain; an empty list exits at once.
        while (itemCount > 0) {
            val item = item
            remove(item)
        }
    }

    private val item: Notification
        get() = list[0]

    interface NotificationListener {
        fun onNotifClick(notif: Notification, pos: Int)
    }

    fun updateList(list: List<Notification>) {
        this.list = list
        notifyDataSetChanged()
    }
}
