package com.valrito.lite.todo

import android.app.Dialog
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.calender.adapter.FriendAdapter
import com.valrito.lite.direktori.adapter.DirectoryAdapter
import com.valrito.lite.direktori.presenter.DirectoryPresenter
import com.valrito.lite.direktori.view.DirectoryView
import com.valrito.lite.todo.adapter.AssigneeAddAdapter
import com.valrito.lite.todo.adapter.AttachmentAdapter
import com.valrito.lite.todo.view.CreateTaskView
import com.valrito.lite.todo.view.DetailTaskView
import com.valrito.lite.todo.view.LabelTaskView
import com.valrito.lite.todo.view.UploadFileTaskView
import com.valrito.lite.utils.DateTimePickerFragment
import com.valrito.lite.utils.FilePickerFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Screen for creating a task. It lets the user pick assignees from the directory in a dialog with
 * search and paging, and choose a reminder option.
 */
class CreateTaskActivity :
    BaseActivity(),
    DirectoryView,
    CreateTaskView,
    DetailTaskView,
    LabelTaskView,
    UploadFileTaskView,
    AttachmentAdapter.AttachmentItemView,
    DateTimePickerFragment.DateTimePickerListener,
    FilePickerFragment.FilePickerListener {

    private var pesertaAddAdapter: AssigneeAddAdapter? = null

    private var max: Int = 0

    private var directoryPresenter: DirectoryPresenter? = null

    private var directoryAdapter: DirectoryAdapter? = null
    private var offset: Int = 0
    /**
     * Page size for each directory request. The offset starts at 0.
     */
    private var limit: Int = 10
    private var maxOffset: Int = 0
    private var keywordFriend: String? = null
    private var searchModeFriend: Boolean = false

    private var dialog: Dialog? = null
    private var friendAdapter: FriendAdapter? = null

    private var adapterSpinReminder: ArrayAdapter<String>? = null

    /** Dialog */
    private fun showDialogFriend() {

        // The selected-friends section and its separator line are shown only while at least one
        // friend is selected.
        if (friendAdapter!!.list.isEmpty()) {
            dialog!!.findViewById<LinearLayout>(R.id.layRemove).setVisibility(View.GONE)
            dialog!!.findViewById<View>(R.id.garisPemisah).setVisibility(View.GONE)
        } else {
            dialog!!.findViewById<LinearLayout>(R.id.layRemove).setVisibility(View.VISIBLE)
            dialog!!.findViewById<View>(R.id.garisPemisah).setVisibility(View.VISIBLE)
        }


        //reset
        dialog!!.findViewById<LinearLayout>(R.id.laySearchDialog).setVisibility(View.GONE)
        dialog!!.findViewById<LinearLayout>(R.id.layToolbar).setVisibility(View.VISIBLE)


        dialog!!.findViewById<RecyclerView>(R.id.rvListFriend).adapter = directoryAdapter
        dialog!!.findViewById<RecyclerView>(R.id.rvRemoveFriend).adapter = friendAdapter
        // Pages in the next batch only when the list cannot scroll further down, scrolling has
        // stopped, and offset is still below maxOffset. This listener is added on every call to
        // this method.
        dialog!!.findViewById<RecyclerView>(R.id.rvListFriend).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (!recyclerView.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (offset < maxOffset) {
                            loadDataFriend()
                        }
                    }
                }
            }
        })
        setSafeOnClickListener(dialog!!.findViewById<ImageView>(R.id.ivSearch)) {
            dialog!!.findViewById<LinearLayout>(R.id.laySearchDialog).setVisibility(View.VISIBLE)
            dialog!!.findViewById<LinearLayout>(R.id.layToolbar).setVisibility(View.GONE)
            // Each time the search bar opens it starts empty and takes focus.
            dialog!!.findViewById<SearchView>(R.id.svSearchDialog).setQuery("", false)
            dialog!!.findViewById<SearchView>(R.id.svSearchDialog).setFocusable(true)
            dialog!!.findViewById<SearchView>(R.id.svSearchDialog).requestFocusFromTouch()
        }
        setSafeOnClickListener(dialog!!.findViewById<ImageView>(R.id.ivBackDialog)) {
            // Search mode is cleared before reloading, so the old keyword is not sent with the
            // next request.
            searchModeFriend = false
            dialog!!.findViewById<LinearLayout>(R.id.laySearchDialog).setVisibility(View.GONE)
            dialog!!.findViewById<LinearLayout>(R.id.layToolbar).setVisibility(View.VISIBLE)
            resetParams()
            loadDataFriend()
        }
        dialog!!.findViewById<SearchView>(R.id.svSearchDialog).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // The paging is reset before the keyword is stored, so search results begin at the
                // first page.
                resetParams()
                keywordFriend = query!!
                searchModeFriend = true
                loadDataFriend()
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })
        setSafeOnClickListener(dialog!!.findViewById<ImageView>(R.id.ivClose)) {
            dialog!!.dismiss()
        }
        setSafeOnClickListener(dialog!!.findViewById<TextView>(R.id.tvReset)) {
            friendAdapter!!.clear()
            resetParams()
            loadDataFriend()
            if (friendAdapter!!.list.isEmpty()) {
                dialog!!.findViewById<LinearLayout>(R.id.layRemove).setVisibility(View.GONE)
                dialog!!.findViewById<View>(R.id.garisPemisah).setVisibility(View.GONE)
            } else {
                dialog!!.findViewById<LinearLayout>(R.id.layRemove).setVisibility(View.VISIBLE)
                dialog!!.findViewById<View>(R.id.garisPemisah).setVisibility(View.VISIBLE)
            }
        }
        setSafeOnClickListener(dialog!!.findViewById<FloatingActionButton>(R.id.fabAddFriend)) {
            if (friendAdapter!!.list.size > 0) {
                dialog!!.dismiss()
                findViewById<TextView>(R.id.btnAddMember).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.llMember).setVisibility(View.VISIBLE)
                // The assignee list is replaced with the current selection, not appended to.
                // Nothing changes, and the dialog stays open, when no friend is selected.
                if (pesertaAddAdapter!!.list.size > 0) {
                    pesertaAddAdapter!!.list.clear()
                }
                pesertaAddAdapter!!.list.addAll(friendAdapter!!.list)
                pesertaAddAdapter!!.notifyDataSetChanged()
            }
        }
        dialog!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.colorPrimary)

        dialog!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            resetParams()
            loadDataFriend()
        }

        dialog!!.show()
    }

    private fun initSpinner() {
        adapterSpinReminder = ArrayAdapter<String>(
            this, R.layout.custom_spinner, R.id.tvSpin,
            resources.getStringArray(R.array.reminder_list_spinner)
        )

        findViewById<Spinner>(R.id.spinReminder).adapter = adapterSpinReminder

        findViewById<Spinner>(R.id.spinReminder).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 means no reminder. Any later position turns the start-date reminder
                // on and records which option was chosen.
                if (position > 0) {
                    setStartDateReminderOn(true)
                    setStartPosSpinReminder(position)
                } else {
                    setStartDateReminderOn(false)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        // This is set after the listener is attached, so the screen starts with the reminder off.
        findViewById<Spinner>(R.id.spinReminder).setSelection(0)
    }

    // Load Reset Data
    private fun resetParams() {
        // Clears the directory list and all paging counters. Callers run this before
        // loadDataFriend so a new query or refresh starts again from offset 0.
        directoryAdapter!!.clear()

        offset = 0
        maxOffset = 0
        max = 0

    }

    // Load Data Friend
    private fun loadDataFriend() {
        val params = HashMap<String, Any>()
        params["offset"] = offset
        params["limit"] = limit
        if (searchModeFriend) {
            // The keyword is sent only when it is non-blank after trimming. A blank search
            // therefore requests the same unfiltered page as normal mode.
            if ((keywordFriend as CharSequence).trim().toString() != "") {
                params["keyword"] = keywordFriend!!
            }
        }

        directoryPresenter!!.directoryEmployees(sessionManager!!.getToken()!!, params)
    }

}
