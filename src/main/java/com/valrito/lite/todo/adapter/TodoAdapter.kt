/*
 * Shows tasks in a RecyclerView, with one row per entry of the mutable list. The adapter's own
 * add, remove and sort methods keep the rows in step through notify calls, and updateList replaces
 * the whole list. Holder.bindView fills each row with the due text, up to two labels shown by a
 * nested TagAdapter, a count of the other labels and the title. Its click handler passes the bound
 * task to the listener given at construction.
 */
package com.valrito.lite.todo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseAdapter
import com.valrito.lite.todo.model.LabelDetail
import com.valrito.lite.todo.model.Task
import com.valrito.lite.utils.DateFormatUtil
import com.valrito.lite.utils.SessionManager

/**
 * The listener receives the task of whichever row is tapped.
 */
class TodoAdapter(var listener: OnClickTaskItem) : BaseAdapter<TodoAdapter.Holder>() {
    /**
     * getItemCount and onBindViewHolder both read this list, so every change to it must be
     * followed by a notify call, or the rows stop matching it.
     */
    var list: MutableList<Task> = mutableListOf()

    fun updateList(list: MutableList<Task>) {
        // The passed list is stored as is rather than copied, so the caller and the adapter share
        // one list object.
        this.list = list
        this.notifyDataSetChanged()
    }

    interface OnClickTaskItem {
        fun onClickItem(task: Task);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.rv_item_todo, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bindView(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun add(r: Task) {
        list.add(r)
        // The new item is last, so its index is size - 1. For example, appending to three tasks
        // notifies position 3.
        notifyItemInserted(list.size - 1)
    }

    /**
     * Each task is appended and notified on its own, so adding five tasks sends five insert
     * notifications.
     */
    fun addAll(moveResults: List<Task>) {
        for (result in moveResults) {
            add(result)
        }
    }

    private fun remove(r: Task) {
        // indexOf matches by equals and returns -1 when nothing matches, so an absent task leaves
        // the list and the rows untouched.
        val position = list.indexOf(r)
        if (position > -1) {
            list.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun clear() {
        // Items are removed from the head until itemCount, which is list.size, reaches zero, and
        // each removal notifies position 0.
        while (itemCount > 0) {
            remove(getItem())
        }
    }

    private fun getItem(): Task {
        // get(0) throws on an empty list, which is why clear calls this only while itemCount is
        // above zero.
        return list.get(0)
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(task: Task) {
            // Date text is shown only when both dates are present. Otherwise it is cleared, so a
            // recycled row does not keep the previous task's text.
            if (!task.taskStartDate.isNullOrEmpty() && !task.taskEndDate.isNullOrEmpty()) {

                val startDate: String = DateFormatUtil.utcTodate(
                    task.taskStartDate!!,
                    SessionManager(itemView!!.context).language!!,
                    "dd MMMM"
                )

                val startTimeDate: String = DateFormatUtil.utcTodate(
                    task.taskStartDate!!,
                    SessionManager(itemView!!.context).language!!,
                    "HH:mm"
                )

                val endDate: String = DateFormatUtil.utcTodate(
                    task.taskEndDate!!,
                    SessionManager(itemView!!.context).language!!,
                    "dd MMMM"
                )

                val endTimeDate: String = DateFormatUtil.utcTodate(
                    task.taskEndDate!!,
                    SessionManager(itemView!!.context).language!!,
                    "HH:mm"
                )

                // The row shows the due_date string, then the end day and month name, then the
                // 24-hour end time.
                itemView!!.findViewById<TextView>(R.id.tvDateTask).text =
                    itemView.context.getString(R.string.due_date) + " " + endDate + " " + endTimeDate

            } else {
                itemView.findViewById<TextView>(R.id.tvDateTask).text = ""
            }

            // A null listLabel throws here. An empty one hides the whole tag row.
            if(task.listLabel!!.isNotEmpty()) {
                itemView.findViewById<LinearLayout>(R.id.llTagsList).visibility = View.VISIBLE
                // A new TagAdapter is built on every bind, so labels from a recycled row never
                // carry over.
                val adapter = TagAdapter(object : TagAdapter.TagsItemTaskView {
                    override fun onClickItemLabel(label: LabelDetail) {
                        // Label clicks are ignored in the task list
                    }
                })

                // Show at most the first two labels; the remainder is shown as a count
                for (i in 0 until 2) {
                    // This check skips indexes past the end, so a task with one label adds only
                    // index 0.
                    if (i <= task.listLabel!!.size - 1) {
                        adapter.list.add(task.listLabel!!.get(i))
                    }
                }
                adapter.notifyDataSetChanged()
                val recyclerViewTags = itemView.findViewById<RecyclerView>(R.id.rvLabelItem)
                recyclerViewTags.layoutManager =
                    LinearLayoutManager(
                        recyclerViewTags.context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                recyclerViewTags.adapter = adapter

                // Labels beyond the first two are shown as a count. Five labels give "3+", and two
                // or fewer hide the count view.
                if (task.listLabel!!.size - 2 > 0) {
                    itemView.findViewById<TextView>(R.id.tvMoreTagsCount).text =
                        (task.listLabel!!.size - 2).toString() + "+"
                    itemView.findViewById<TextView>(R.id.tvMoreTagsCount).visibility =
                        View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tvMoreTagsCount).visibility = View.GONE
                }
            }else{
                itemView.findViewById<LinearLayout>(R.id.llTagsList).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.tvTitleTask).text = task.taskTitle
            // The click handler holds the task bound at this moment.
            itemView.setSafeOnClickListener {
                listener.onClickItem(task)
            }
        }
    }

    fun sortItem(type: String) {
         // Any other type leaves the order unchanged and sends no notification.
         when(type){
            "new"->{
                // This compares the second task to the first, so it sorts by descending string
                // order of taskStartDate. A null start date throws.
                list.sortWith { o1, o2 ->
                    o2.taskStartDate!!.compareTo(o1.taskStartDate!!)
                }
                this.notifyDataSetChanged()
            }
            "old"->{
                // This compares the first task to the second, so it gives ascending string order
                // of taskStartDate.
                list.sortWith { o1, o2 ->
                    o1.taskStartDate!!.compareTo(o2.taskStartDate!!)
                }
                this.notifyDataSetChanged()
            }
            "azfilter"->{
                // String.compareTo is case-sensitive, so titles starting with an uppercase letter
                // come before lowercase ones, and a null title throws.
                list.sortWith { o1, o2 ->
                    o1.taskTitle!!.compareTo(o2.taskTitle!!)
                }
                this.notifyDataSetChanged()
            }
        }
    }

}
