/*
 * Shows chat messages as rows of shared links in a RecyclerView, each row holding the message text
 * and its date turned from yyyy-MM-dd into dd/MM/yy. Callers fill the backing list through addAll,
 * which appends and refreshes every row. sortByDate reorders that same list newest first but sends
 * no change notification, so the caller has to refresh the adapter after it.
 */
package com.prineria.chato.sdk.app.sharedmedia.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prineria.chato.sdk.R
import com.prineria.chato.sdk.data.DAO.Chat.Chat
import com.prineria.chato.sdk.utils.DateFormatUtilChat
import com.prineria.chato.sdk.utils.FilePath.IOUtils

import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class SharedMediaGroupLinkAdapter(var context: Context) : RecyclerView.Adapter<SharedMediaGroupLinkAdapter.Holder>() {
    /**
     * Backing data read by position in getItemCount and onBindViewHolder; addAll grows it.
     */
    var list: ArrayList<Chat> = ArrayList()
    internal var chat: Chat? = null
    internal var dateFormat: DateFormat? = null
    internal var dateNow: Date? = null

    class Holder(val view: View, val viewType: Int) : RecyclerView.ViewHolder(view) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SharedMediaGroupLinkAdapter.Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shared_link, parent, false)
        return SharedMediaGroupLinkAdapter.Holder(view, viewType)
    }

    override fun getItemCount(): Int {
        // Gives the list size, which is 0 for an empty list, so an empty adapter shows no rows.
        if (list.size > 0) {
            return list.size
        } else {
            return 0
        }
    }

    override fun onBindViewHolder(vh: Holder, pos: Int) {
        val chat = list[pos]
        val message_text = chat.message_text
        val message_attachment = chat.message_attachment
        val message_date = chat.message_date
        // Row text comes from message_text only; the attachment value read above plays no part in
        // the row.
        vh.view.findViewById<TextView>(R.id.tvLink).text = message_text

        val tv = vh.view.findViewById<TextView>(R.id.tvDateLink)
        tv.text = convertDate(message_date)
    }

    // Newest first
    fun sortByDate() {
        // Comparing o2 against o1 flips the natural order, so larger timestamps sort first; date
        // and time are joined with a space to match the "yyyy-MM-dd HH:mm" pattern.
        list.sortWith(kotlin.Comparator { o1, o2 -> DateFormatUtilChat.stringToLong("${o2.message_date} ${o2.message_time}", "yyyy-MM-dd HH:mm")!!.compareTo(DateFormatUtilChat.stringToLong("${o1.message_date} ${o1.message_time}", "yyyy-MM-dd HH:mm")!!) })
    }

    /**
     * Appends rather than replaces, so items already in the list stay and duplicates are kept;
     * notifyDataSetChanged then rebinds every row.
     */
    fun addAll(list: ArrayList<Chat>) {
        this.list.addAll(list)
        this@SharedMediaGroupLinkAdapter.notifyDataSetChanged()
    }

    /**
     * Drops the "file:/" prefix from the uri string to get a plain path; an IOException from
     * opening is printed and swallowed.
     */
    private fun openFile(chat: Chat, uri: Uri) {
        try{
            IOUtils.openFile(
                context,
                File(uri.toString().replace("file:/", ""))
            )
        }catch (e : IOException){
            e.printStackTrace()
        }

    }

    /**
     * A new SimpleDateFormat pair is made on each call, using the default locale and time zone;
     * input not in yyyy-MM-dd form makes parse throw ParseException.
     */
    private fun convertDate(inpDate: String): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val date = simpleDateFormat.parse(inpDate)
        val formatter = SimpleDateFormat("dd/MM/yy")
        return formatter.format(date)
    }

    /**
     * Callback contract with one method that receives the clicked Chat.
     */
    interface OnItemFile {
        fun onClickItemFile(chat: Chat)
    }
}
