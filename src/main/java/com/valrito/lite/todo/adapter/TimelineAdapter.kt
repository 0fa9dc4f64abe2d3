/*
 * Shows notification records as timeline rows in a RecyclerView, some of them headed by a date
 * section label. The rows come from the mutable list field. addAll appends to it and notifies per
 * item, clear empties it from the front, and updateList swaps the whole reference and redraws. On
 * bind, each Holder picks its header text from the date string, its icon and layout from the
 * notification type, its colors from the read flag and an elapsed-time label from the date again.
 * It then sends clicks to the constructor's listener, while isHomeMode decides which set of header
 * views is filled.
 */
package com.valrito.lite.todo.adapter

import android.graphics.PorterDuff
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.notifikasi.model.Notification
import com.valrito.lite.utils.DateFormatUtil
import java.util.Calendar
import java.util.Locale

/**
 * isHomeMode makes bindView fill the llDateNotifHome header set instead of llDateNotif, and
 * listener receives the bound Notification when its row is clicked.
 */
class TimelineAdapter (
    private val isHomeMode : Boolean,
    private val listener: (Notification) -> Unit
) : BaseAdapter<TimelineAdapter.Holder>() {
    /**
     * Backing data for getItemCount and onBindViewHolder. It is a var so updateList can replace
     * it, and after that add and remove change the caller's own list object.
     */
    var list: MutableList<Notification> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Both branches inflate rv_item_timeline_all, so home mode differs only in which views
        // bindView fills.
        return if (isHomeMode){

                Holder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.rv_item_timeline_all, parent, false
                    )
                )
            } else{
            Holder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.rv_item_timeline_all, parent, false
                )
            )
        }

    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Appends at the end and notifies just that slot, so with 3 items the new one is inserted and
     * reported at index 3.
     */
    private fun add(r: Notification) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }
    /**
     * Calls add once per element, which sends one insert notification per item rather than a
     * single range notification; an empty input changes nothing.
     */
    fun addAll(moveResults: List<Notification>) {
        for (result in moveResults) {
            add(result)
        }
    }
    /**
     * indexOf relies on Notification's equals and returns -1 when nothing matches, in which case
     * nothing happens; only the first matching element is removed.
     */
    private fun remove(r: Notification) {
        val position: Int = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }
    /**
     * Removes the head row through remove, one notification per removal, until getItemCount
     * reaches zero; an empty list skips the loop entirely.
     */
    fun clear() {
        while (itemCount > 0) {
            remove(item)
        }
    }

    /**
     * Adopts the given list by reference without copying it, and redraws every row because no
     * finer change is reported.
     */
    fun updateList(list: MutableList<Notification>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * First element of the list; clear reads it only while itemCount is above zero, so index 0 is
     * in range there.
     */
    private val item: Notification
        get() = list[0]


    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Visibility, text and colors are set again on each bind because RecyclerView reuses
         * holders, and anything not reset would keep the previous notification's state.
         */
        fun bindView(notification: Notification) {

            Log.e("LOG", "date type = " + notification.getNotificationType())

            // Only rows flagged as titles show a date section header; all other rows hide both
            // header containers.
            if(notification.isTitle()){
                // Dates shorter than six characters belong to today
                if(notification.getNotificationDate()!!.length<6){
                    // A short date is labelled today: home mode also shows the current date
                    // formatted dd MMMM yyyy after the label, and non-home mode shows the label
                    // alone.
                    if(isHomeMode){
                        itemView.findViewById<LinearLayout>(R.id.llDateNotifHome).visibility =
                            View.VISIBLE
                        val calInstance = Calendar.getInstance()
                        itemView.findViewById<TextView>(R.id.tvTitleTimeLineHome).text = itemView.resources.getString(R.string.today)
                        itemView.findViewById<TextView>(R.id.tvTitleTimeLineHomeDate).visibility =
                            View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvTitleTimeLineHomeDate).text = " "+ DateFormatUtil.longToString(calInstance.timeInMillis, "dd MMMM yyyy")
                    } else{
                        itemView.findViewById<LinearLayout>(R.id.llDateNotif).visibility =
                            View.VISIBLE
                        val calInstance = Calendar.getInstance()
                        itemView.findViewById<TextView>(R.id.tvTitleTimeLine).text = itemView.resources.getString(R.string.today)
                    }
                }else{
                    // Longer dates are parsed as dd/MM/yyyy, and the result is forced non-null
                    // with !!, so a date that cannot be parsed throws here. Dates within the
                    // current week get the this_week label.
                    if(DateFormatUtil.checkIsDateInThisWeek(
                            DateFormatUtil.stringToLong(
                                notification.getNotificationDate()!!,"dd/MM/yyyy")!!)){
                        if(isHomeMode){
                            itemView.findViewById<LinearLayout>(R.id.llDateNotifHome).visibility =
                                View.VISIBLE
                            itemView.findViewById<TextView>(R.id.tvTitleTimeLineHome).text = itemView.resources.getString(R.string.this_week)

                            // The home date line is hidden because the week label names no
                            // specific date.
                            itemView.findViewById<TextView>(R.id.tvTitleTimeLineHomeDate).visibility =
                                View.GONE
                        } else{
                            itemView.findViewById<LinearLayout>(R.id.llDateNotif).visibility =
                                View.VISIBLE

                            itemView.findViewById<TextView>(R.id.tvTitleTimeLine).text = itemView.resources.getString(R.string.this_week)
                        }
                    }else{
                        if(isHomeMode){
                            itemView.findViewById<LinearLayout>(R.id.llDateNotifHome).visibility =
                                View.VISIBLE
                            // Dates older than this week are converted from dd/MM/yyyy to dd MMMM
                            // yyyy, which spells out the month name.
                            itemView.findViewById<TextView>(R.id.tvTitleTimeLineHome).text =  DateFormatUtil.formatDisplay(
                                notification.getNotificationDate()!!,
                                "dd/MM/yyyy",
                                "dd MMMM yyyy"
                            )

                            itemView.findViewById<TextView>(R.id.tvTitleTimeLineHomeDate).visibility =
                                View.GONE
                        } else{
                            itemView.findViewById<LinearLayout>(R.id.llDateNotif).visibility =
                                View.VISIBLE

                            itemView.findViewById<TextView>(R.id.tvTitleTimeLine).text =  DateFormatUtil.formatDisplay(
                                notification.getNotificationDate()!!,
                                "dd/MM/yyyy",
                                "dd MMMM yyyy"
                            )

                        }

                    }

                }

                Log.e("LOG", "date data = " + notification.getNotificationDate())
            }else{
                // Both containers are hidden whatever the mode, since either one may have been
                // shown by an earlier bind of this reused view.
                itemView.findViewById<LinearLayout>(R.id.llDateNotif).visibility = View.GONE
                itemView.findViewById<LinearLayout>(R.id.llDateNotifHome).visibility = View.GONE
            }


                // lowercase(Locale.ROOT) makes the match case-insensitive without locale-specific
                // case rules, so "Task" and "TASK" both reach the task branch; a null type throws
                // through !!.
                when (notification.getNotificationType()!!.lowercase(Locale.ROOT)) {
                "task" -> {
                    itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_persetujuan)

                    itemView.findViewById<ImageView>(R.id.ivIcon).imageTintMode
                    itemView.findViewById<TextView>(R.id.tvType).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvType).text = itemView.resources.getString(R.string.to_do)+ " - "

                    // Task rows hide the sub-content block and show the notification's own title
                    // in tvTitle.
                    itemView.findViewById<LinearLayout>(R.id.llSubContent).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvNotes).text = notification.getNotificationContent()
                    itemView.findViewById<TextView>(R.id.tvTitle).text = notification.getNotificationTitle()
                }
                "policy" -> {
                    itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_carbon_policy)

                    itemView.findViewById<TextView>(R.id.tvType).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvType).text = itemView.resources.getString(R.string.policy)+ " - "
                    itemView.findViewById<TextView>(R.id.tvNotes).text = notification.getNotificationContent()
                    // For policy, tvTitle gets a fixed string and the notification's title moves
                    // to tvSubTitle inside the visible sub-content block; the pengumuman and
                    // berita branches follow the same pattern.
                    itemView.findViewById<TextView>(R.id.tvTitle).text = itemView.context.getString(R.string.new_policy_string)

                    itemView.findViewById<LinearLayout>(R.id.llSubContent).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvSubTitle).text = notification.getNotificationTitle()
                    itemView.findViewById<TextView>(R.id.tvSubContentType).text = itemView.resources.getString(R.string.policy_content)

                    itemView.findViewById<ImageView>(R.id.ivIconFormatDoc).setImageResource(R.drawable.gt_logo)
                    itemView.findViewById<TextView>(R.id.tvIconFormatDoc).visibility = View.GONE
                }
                "pengumuman" -> {
                    itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_akar_icons_newspaper)

                    itemView.findViewById<TextView>(R.id.tvType).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvType).text = itemView.resources.getString(R.string.pengumuman)+ " - "
                    itemView.findViewById<TextView>(R.id.tvNotes).text = notification.getNotificationContent()
                    itemView.findViewById<TextView>(R.id.tvTitle).text = itemView.context.getString(R.string.new_announcement_string)

                    itemView.findViewById<LinearLayout>(R.id.llSubContent).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvSubTitle).text = notification.getNotificationTitle()
                    itemView.findViewById<TextView>(R.id.tvSubContentType).text = itemView.resources.getString(R.string.pengumuman_content)

                    itemView.findViewById<ImageView>(R.id.ivIconFormatDoc).setImageResource(R.drawable.gt_logo)
                    itemView.findViewById<TextView>(R.id.tvIconFormatDoc).visibility = View.GONE
                }
                "meeting" -> {
                    // Meeting rows use the same layout as task rows, with no sub-content block.
                    itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_meeting)

                    itemView.findViewById<TextView>(R.id.tvType).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvType).text = itemView.resources.getString(R.string.meet)+ " - "

                    itemView.findViewById<LinearLayout>(R.id.llSubContent).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvNotes).text = notification.getNotificationContent()
                    itemView.findViewById<TextView>(R.id.tvTitle).text = notification.getNotificationTitle()
                }
                "berita" -> {
                    itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_akar_icons_newspaper)

                    itemView.findViewById<TextView>(R.id.tvType).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvType).text = itemView.resources.getString(R.string.news)+ " - "
                    itemView.findViewById<TextView>(R.id.tvNotes).text = notification.getNotificationContent()
                    itemView.findViewById<TextView>(R.id.tvTitle).text = itemView.context.getString(R.string.new_news_string)

                    itemView.findViewById<LinearLayout>(R.id.llSubContent).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvSubTitle).text = notification.getNotificationTitle()
                    itemView.findViewById<TextView>(R.id.tvSubContentType).text = itemView.resources.getString(R.string.news_content)

                    itemView.findViewById<ImageView>(R.id.ivIconFormatDoc).setImageResource(R.drawable.gt_logo)
                    itemView.findViewById<TextView>(R.id.tvIconFormatDoc).visibility = View.GONE
                }

                else -> {
                    // Unknown types get the generic notifications icon and no type prefix; tvType
                    // is hidden so a prefix from a previous bind does not remain.
                    itemView.findViewById<TextView>(R.id.tvNotes).text = notification.getNotificationContent()
                    itemView.findViewById<TextView>(R.id.tvTitle).text = notification.getNotificationTitle()
                    itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.ic_notifications)
                    itemView.findViewById<TextView>(R.id.tvType).visibility = View.GONE

                    itemView.findViewById<LinearLayout>(R.id.llSubContent).visibility = View.GONE
                }
            }



            // Only an isRead value of exactly 1 counts as read and gets muted gray colors; any
            // other value gets the white background and the primary color. SRC_IN recolors the
            // icon's visible pixels with the filter color and keeps its transparency.
            if(notification.getNotificationIsRead() == 1){
                itemView.setBackgroundColor(itemView.resources.getColor(R.color.colorMonocrome10))
                itemView.findViewById<ImageView>(R.id.ivIcon).setBackgroundColor(itemView.resources.getColor(R.color.colorMonocrome10))
                itemView.findViewById<ImageView>(R.id.ivIcon).setColorFilter(itemView.resources.getColor(R.color.colorMonocrome50),PorterDuff.Mode.SRC_IN)
                itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(itemView.resources.getColor(R.color.colorMonocrome80))
                itemView.findViewById<TextView>(R.id.tvSubTitle).setTextColor(itemView.resources.getColor(R.color.colorMonocrome80))
            }else{
                itemView.setBackgroundColor(itemView.resources.getColor(R.color.white))
                itemView.findViewById<ImageView>(R.id.ivIcon).setBackgroundColor(itemView.resources.getColor(R.color.white))
                itemView.findViewById<ImageView>(R.id.ivIcon).setColorFilter(itemView.resources.getColor(R.color.colorPrimary),PorterDuff.Mode.SRC_IN)
                itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(itemView.resources.getColor(R.color.colorMonocrome100))
                itemView.findViewById<TextView>(R.id.tvSubTitle).setTextColor(itemView.resources.getColor(R.color.colorMonocrome100))
            }

            // Uses the same length split as the header: a 10-character dd/MM/yyyy date shows whole
            // days elapsed, while a date of five characters or fewer is measured in hours and then
            // minutes.
            if(notification.getNotificationDate()!!.length>5){
                val day = DateFormatUtil.getDaysPass(notification.getNotificationDate()!!)
                itemView.findViewById<TextView>(R.id.tvDate).setText(day.toString()+ " "+itemView.context.getString(R.string.hari_lalu))
            }else{
                val hour = DateFormatUtil.getHourPass(notification.getNotificationDate()!!)
                // Under one hour the minutes are checked, and under one minute the row shows
                // baru_saja instead of a count; at 2 hours it shows "2 " followed by jam_lalu.
                if(hour<1){
                    val minute = DateFormatUtil.getMinutePass(notification.getNotificationDate()!!)
                    if(minute<1){
                        itemView.findViewById<TextView>(R.id.tvDate).setText(itemView.context.getString(R.string.baru_saja))
                    }else{
                        itemView.findViewById<TextView>(R.id.tvDate).setText(minute .toString()+ " "+itemView.context.getString(R.string.menit_lalu))
                    }
                }else{
                    itemView.findViewById<TextView>(R.id.tvDate).setText(hour.toString()+ " "+itemView.context.getString(R.string.jam_lalu))
                }
            }

            // The lambda captures the notification bound in this call, so a reused row reports its
            // current item when clicked.
            itemView.setSafeOnClickListener { listener(notification) }

        }
    }


}
