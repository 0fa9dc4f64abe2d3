/*
 * Shows search results in a RecyclerView, using one of three row layouts picked from each result's
 * type string. getItemViewType and Holder.bindView apply the same lowercase type mapping, so each
 * row is bound to the views of the layout it was inflated from. The list can be replaced whole
 * with updateList, extended with addAll, or emptied with clear, and each of these notifies the
 * adapter. A click on any row passes that row's DetailSearch to the listener given at
 * construction.
 */
package com.valrito.lite.search.adapter

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.search.model.DetailSearch
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.SessionManager
import kotlinx.android.synthetic.main.rv_item_directory.view.*
import kotlinx.android.synthetic.main.rv_item_search.view.*
import kotlinx.android.synthetic.main.rv_item_search_task.view.*
import java.util.Locale

class SearchAdapter (val listener : (DetailSearch) -> Unit): BaseAdapter<SearchAdapter.Holder>() {
    /**
     * updateList stores the caller's list itself rather than a copy, so later add, remove and
     * clear calls change that same list.
     */
    var list: MutableList<DetailSearch> = mutableListOf()
    fun updateList(list: MutableList<DetailSearch>){
        this.list = list
        // Every row is redrawn because no per-position change is tracked on replacement.
        notifyDataSetChanged()
    }
    companion object{
        private const val TYPE_ANNOUNCEMENT = 0
        private const val TYPE_DIRECTORY = 1
        private const val TYPE_TASK = 2
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // The viewType comes from getItemViewType, which only returns the three constants, so
            // each row gets a layout for its type.
            val layout = when (viewType) {
                TYPE_ANNOUNCEMENT -> R.layout.rv_item_search
                TYPE_DIRECTORY -> R.layout.rv_item_directory
                TYPE_TASK -> R.layout.rv_item_search_task
                else -> throw IllegalArgumentException("Invalid view type")
            }
            // attachToRoot is false because RecyclerView attaches the row view itself.
            val view = LayoutInflater.from(parent.context).inflate(
                layout,
                parent, false
            )
            return Holder(view)
    }
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // A null type throws here. Because the match is on the lowercased type, "Task" and "TASK"
        // both give TYPE_TASK, and any other value, including an empty one, uses the announcement
        // layout.
        return when (list[position].type!!.lowercase()) {
            "directory" -> TYPE_DIRECTORY
            "task" -> TYPE_TASK
            else -> TYPE_ANNOUNCEMENT
        }
    }


    /**
     * Only the new last position is notified. For example, with three items the new one goes to
     * index 3 and notifyItemInserted(3) is called.
     */
    private fun add(r: DetailSearch) {
        list.add(r)
        notifyItemInserted(list.size - 1)
    }

    /**
     * Each result is appended and notified one at a time, in order.
     */
    fun addAll(moveResults: List<DetailSearch>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: DetailSearch?) {
        // indexOf matches by equals and returns -1 when the item is absent, in which case nothing
        // is removed.
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Items are removed from the front one by one, each with its own removal notification,
        // until itemCount reaches zero.
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    /**
     * Callers must make sure the list is not empty, as clear does through its itemCount check.
     */
    private fun getItem(): DetailSearch {
        return list[0]
    }
    inner class Holder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(detailSearch: DetailSearch) {
            // This is the same type mapping as getItemViewType, so each binder only touches views
            // that exist in the inflated layout.
            return when (detailSearch.type!!.lowercase()) {
                "directory" -> bindDirectory(detailSearch)
                "task" -> bindTask(detailSearch)
                else -> bindContent(detailSearch)
            }
        }
        private fun bindTask(detailSearch: DetailSearch) {
            with(itemView){
                tvNamaTask.text = detailSearch.title
                // The stored date is multiplied by 1000 before formatting, so 1700000000 becomes
                // 1700000000000. Both date and the session language must be non-null.
                tvDateTask.text = "${context.getString(R.string.due_date)} ${DateFormatUtil.convertLongToTime(detailSearch.date!!*1000,"dd MMM yy HH:mm",SessionManager(context).language!!)}"
                setSafeOnClickListener {
                    listener.invoke(detailSearch)
                }
            }
        }
        private fun bindDirectory(detailSearch: DetailSearch) {
            with(itemView){
                // A remote image is loaded only when the photo contains "http", in any case.
                // Otherwise a default avatar is chosen by gender code, and other gender values
                // clear the image.
                if(!detailSearch.photo.isNullOrEmpty() && detailSearch.photo!!.contains("http",true)){
                    Glide.with(context)
                        .load(detailSearch.photo)
                        .placeholder(R.color.grey)
                        .centerCrop()
                        .error(R.color.grey)
                        .into(ivKaryawan)
            }else{
                // No usable photo URL: fall back to a default avatar by gender
                Glide.with(context).clear(ivKaryawan)
                // A null gender compares false in both checks, so the image is cleared.
                if(detailSearch.gender.equals("L",true) || detailSearch.gender.equals("M",true)){
                    ivKaryawan.setImageResource(R.drawable.ic_default_male)
                }else if(detailSearch.gender.equals("P",true) || detailSearch.gender.equals("F",true)){
                    ivKaryawan.setImageResource(R.drawable.ic_default_female)
                }else{
                    ivKaryawan.setImageDrawable(null)
                }
            }
                // The title is parsed as HTML so markup in it renders, and a null title throws.
                tvNama.text = Html.fromHtml(detailSearch.title!!)
                // A null or empty subtitle is shown as "-".
                if(detailSearch.sub_title.isNullOrEmpty()){
                    tvPosisi.text = "-"
                }else{
                    tvPosisi.text = detailSearch.sub_title
                }
                tvDivisi.text = detailSearch.content
                setSafeOnClickListener {
                    listener.invoke(detailSearch)
                }
            }
        }

        private fun bindContent(detailSearch: DetailSearch) {
            with(itemView) {
                // A type with no match leaves ivIcon with whatever image the recycled view already
                // had.
                when (detailSearch.type!!.lowercase()) {
                    "news" -> ivIcon.setImageResource(R.drawable.ic_carbon_news)
                    "anouncement" -> ivIcon.setImageResource(R.drawable.ic_carbon_news)
                    "pengumuman" -> ivIcon.setImageResource(R.drawable.ic_carbon_news)
                    "berita" -> ivIcon.setImageResource(R.drawable.ic_carbon_news)
                    "policy" -> ivIcon.setImageResource(R.drawable.ic_carbon_policy)
                    "meeting" -> ivIcon.setImageResource(R.drawable.ic_meeting_round)
                    "" -> ivIcon.setImageResource(R.drawable.ic_logo_space)
                    else -> {}
                }
                tvNamaSearch.text = detailSearch.title
                // The type's first character is capitalized, so "policy" is shown as "Policy".
                tvType.text = detailSearch.type!!.lowercase().replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                }
                // This uses the same seconds-times-1000 conversion as task rows, but with a full
                // month and no time.
                tvDate.text =  DateFormatUtil.convertLongToTime(detailSearch.date!!*1000,"dd MMMM yyyy",SessionManager(context).language!!)
                setSafeOnClickListener {
                    listener.invoke(detailSearch)
                }
            }
        }
    }
}
