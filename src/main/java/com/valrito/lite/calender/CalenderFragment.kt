/*
 * Shows a month calendar whose day markers and per-day lists come from a calendar presenter, and
 * lets the user narrow that calendar to selected colleagues picked in a reusable dialog backed by
 * a directory presenter. Month scrolls, search submits and dialog confirmations all end in
 * loadData, whose reply lands in onSuccessGetCalender. That reply replaces dataCalender, redraws
 * markers and refills the lists for the chosen day. The colleague dialog pages the directory by
 * offset and limit, and moves people between a directory list and a selected list. Confirming the
 * dialog turns the selected ids into empId, which loadData then sends as emp_id.
 */
package com.valrito.lite.calender

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView

import com.valrito.lite.R
import com.valrito.lite.base.BaseFragment
import com.valrito.lite.calender.adapter.CalenderAdapter
import com.valrito.lite.calender.adapter.EventCalenderAdapter
import com.valrito.lite.calender.adapter.FriendAdapter
import com.valrito.lite.calender.model.RangeDate
import com.valrito.lite.calender.model.ResponseCalender
import com.valrito.lite.calender.presenter.CalenderPresenter
import com.valrito.lite.calender.view.CalenderView
import com.valrito.lite.direktori.adapter.DirectoryAdapter
import com.valrito.lite.direktori.model.Employees
import com.valrito.lite.direktori.model.ResponseDirectory
import com.valrito.lite.direktori.presenter.DirectoryPresenter
import com.valrito.lite.direktori.view.DirectoryView
import com.valrito.lite.todo.CreateTaskActivity
import com.valrito.lite.todo.DetailTodoActivity
import com.github.sundeepk.compactcalendarview.CompactCalendarView
import com.github.sundeepk.compactcalendarview.domain.Event
import com.google.android.material.bottomnavigation.BottomNavigationView

import kotlinx.android.synthetic.main.dialog_add_friend_calender.*
import kotlinx.android.synthetic.main.fragment_calender.view.*

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CalenderFragment : BaseFragment(), CalenderView, DirectoryView, View.OnClickListener {
    private lateinit var rootView: View
    private lateinit var calenderPresenter: CalenderPresenter
    private lateinit var calenderAdapter: CalenderAdapter
    private lateinit var eventCalenderAdapter: EventCalenderAdapter
    private lateinit var directoryPresenter: DirectoryPresenter
    private lateinit var directoryAdapter: DirectoryAdapter
    private lateinit var friendAdapter: FriendAdapter
    /**
     * When true, loadData sends the current keyword; showSearchBar is the only place that sets it.
     */
    private var searchMode = false
    /**
     * When true, loadDataFriend sends keywordFriend unless it is blank; it is set by a dialog
     * search submit and cleared by the dialog back button or the add button.
     */
    private var searchModeFriend = false

    private var dateSelected: Date? = null
    /**
     * These locale-default formatters are replaced in onViewCreated by ones built from the session
     * language, so the month and day texts follow that setting.
     */
    private var dateFormatForMonth = SimpleDateFormat("MMMM", Locale.getDefault())
    private var dateFormatForDate = SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault())
    private var dateFormatForYear = SimpleDateFormat("yyyy", Locale.getDefault())
    /**
     * Produces the yyyy-MM value kept in paramDate and sent as the date parameter.
     */
    private var dateFormatForGetData = SimpleDateFormat("yyyy-MM", Locale.getDefault())
    private var dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Holds the whole month reply from the last successful calendar load; showEventList filters it
     * per day without a network call.
     */
    private var dataCalender = listOf<RangeDate?>()
    private var dataEvent = mutableListOf<RangeDate?>()
    private var holidayEvent = mutableListOf<RangeDate?>()
    /**
     * Empty until the first month scroll, so the first loadData sends an empty date parameter.
     */
    private var paramDate = ""
    private var keyword = ""
    /**
     * Comma-joined ids of the confirmed colleagues, or null for no filter; it decides which
     * presenter call loadData makes.
     */
    private var empId: String? = null
    private lateinit var dialog: Dialog
    private var offset = 0
    /**
     * Set from the directory total in onSuccessDirectory; the scroll listener loads more only
     * while offset is below it.
     */
    private var maxOffset = 0
    private var limit = 500
    private var max = 0
    private var keywordFriend = ""
    /**
     * The confirmed selection; listAddedMemberTmp keeps a copy so closing the dialog can roll the
     * selected list back to it.
     */
    private val listAddedMember = mutableListOf<Employees>()
    private val listAddedMemberTmp = mutableListOf<Employees>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_calender, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        // The presenter must be attached here, before loadData further down makes the first
        // request.
        calenderPresenter = CalenderPresenter(apiService!!, subscribeOn!!, observeOn!!)
        calenderPresenter.attachView(this)

        rootView.tvToolbarTitle.text = getString(R.string.calender)
        rootView.toolbar.inflateMenu(R.menu.menu_calender)
        // The people item clears the directory paging before reloading, so the dialog opens on its
        // first page.
        rootView.toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.mPeople -> {
                    resetParams()
                    loadDataFriend()
                    showDialogFriend()
                }
                R.id.mSearch -> {
                    showSearchBar(true)
                }
            }
            true
        }

        // The session language must be set here; the non-null assertions throw if it is missing.
        dateFormatForMonth = SimpleDateFormat("MMMM", Locale(sessionManager!!.language!!))
        dateFormatForDate = SimpleDateFormat("EEEE, dd MMMM yyyy", Locale(sessionManager!!.language!!))
        dateFormatForYear = SimpleDateFormat("yyyy", Locale(sessionManager!!.language!!))
        dateFormatForGetData = SimpleDateFormat("yyyy-MM", Locale(sessionManager!!.language!!))
        dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale(sessionManager!!.language!!))


        // One dialog is built per view and reused by every showDialogFriend call, so its list
        // state survives between openings.
        dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_add_friend_calender)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)


        // The click handler opens task details only for a task item with an id other than empty or
        // 0; such an id is passed as an Int, so it must be numeric.
        calenderAdapter = CalenderAdapter {
            val task = "task"
            val meet = "meet"

            val dataId = it.data_id!!
            // Lowercased so types such as TASK or Meet match the lowercase constants.
            val type = it.type!!.lowercase()

            if (type == meet) {
                if (dataId == "" || dataId == "0") {
                    showInfoNew(
                        getString(R.string.msg_error),
                        getString(R.string.meeting_not_found), true, false, true
                    )
                }
            } else if (type == task) {
                if (dataId == "" || dataId == "0") {
                    showInfoNew(
                        getString(R.string.msg_error),
                        getString(R.string.task_not_found), true, false, true
                    )
                } else {
                    startActivity(
                        Intent(context, DetailTodoActivity::class.java).putExtra(
                            "taskId",
                            dataId.toInt()
                        )
                    )
                }
            }

        }
        rootView.rvCalender.adapter = calenderAdapter
        eventCalenderAdapter = EventCalenderAdapter()
        rootView.rvEventCalender.adapter = eventCalenderAdapter

        // Runs before any day is chosen, so the reply fills the lists for today.
        loadData(paramDate)

        rootView.ccView.setUseThreeLetterAbbreviation(false)
        rootView.ccView.setFirstDayOfWeek(Calendar.SUNDAY)
        rootView.ccView.shouldDrawIndicatorsBelowSelectedDays(true)
        rootView.ccView.invalidate()

        rootView.tvMonth.text =
            dateFormatForMonth.format(rootView.ccView.firstDayOfCurrentMonth)
        rootView.tvYear.text =
            dateFormatForYear.format(rootView.ccView.firstDayOfCurrentMonth)
        rootView.tvDayEvent.text =
            dateFormatForDate.format(Date())

        // Moving the month here fires onMonthScroll below, which does the reload.
        rootView.nextMonth.setSafeOnClickListener {
            rootView.ccView.scrollRight()
        }

        rootView.prevMonth.setSafeOnClickListener {
            rootView.ccView.scrollLeft()
        }

        rootView.ccView.setListener(object : CompactCalendarView.CompactCalendarViewListener {
            override fun onDayClick(dateClicked: Date?) {
                // Only the already loaded month data is filtered here; no new request is made for
                // a day click.
                dateSelected = dateClicked
                rootView.tvMonth.text =
                    dateFormatForMonth.format(dateSelected!!)
                rootView.tvYear.text =
                    dateFormatForYear.format(dateSelected!!)
                rootView.tvDayEvent.text =
                    dateFormatForDate.format(dateSelected!!)
                showEventList(dateFormat.format(dateSelected!!))
                checkDataEvent()

            }

            override fun onMonthScroll(firstDayOfNewMonth: Date?) {
                // Old markers are cleared first because initEventInCalender only adds and never
                // removes.
                rootView.ccView.removeAllEvents()
                rootView.tvMonth.text =
                    dateFormatForMonth.format(firstDayOfNewMonth!!)
                rootView.tvYear.text =
                    dateFormatForYear.format(firstDayOfNewMonth)
                // The new month is also stored so later searches and filter changes reload this
                // month.
                paramDate = dateFormatForGetData.format(firstDayOfNewMonth)

                loadData(paramDate)
            }
        })

        showSearchBar(false)
        rootView.svSearch.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // The keyword is stored before showSearchBar and loadData, so the request carries
                // it.
                keyword = query!!
                showSearchBar(true)
                rootView.ccView.removeAllEvents()
                loadData(paramDate)
                // This filters the previous reply at once; when the new reply arrives,
                // onSuccessGetCalender filters again with the fresh data.
                if (dateSelected != null) showEventList(dateFormat.format(dateSelected!!))
                checkDataEvent()
                dismissKeyboard(requireActivity())
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })

        rootView.ivBack.setSafeOnClickListener {
            // Clearing the keyword and leaving search mode means the reload below sends no
            // keyword.
            keyword = ""
            showSearchBar(false)
            rootView.ccView.removeAllEvents()
            loadData(paramDate)
            checkDataEvent()
        }

        directoryPresenter = DirectoryPresenter(apiService!!, subscribeOn!!, observeOn!!)
        directoryPresenter.attachView(this)

        // Clicking a directory entry moves it into the selected list; when fewer than six
        // directory entries remain, the next page is requested from the current offset.
        directoryAdapter = DirectoryAdapter {
            directoryAdapter.remove(it)
            friendAdapter.add(it)
            checkIsTimeToWeight()
            if (directoryAdapter.list.size < 6) loadDataFriend()
            friendAdapter.filterDirectory(1)
            if (friendAdapter.getList().isEmpty()) {
                dialog.layRemove.visibility = View.GONE
                dialog.garisPemisah.visibility = View.GONE
            } else {
                dialog.layRemove.visibility = View.VISIBLE
                dialog.garisPemisah.visibility = View.VISIBLE
            }
        }

        // Clicking a selected entry moves it back into the directory list; no request is made
        // because it was already loaded.
        friendAdapter = FriendAdapter {
            friendAdapter.remove(it)
            directoryAdapter.add(it)
            checkIsTimeToWeight()
            directoryAdapter.filterDirectory(1)
            if (friendAdapter.getList().isEmpty()) {
                dialog.layRemove.visibility = View.GONE
                dialog.garisPemisah.visibility = View.GONE
            } else {
                dialog.layRemove.visibility = View.VISIBLE
                dialog.garisPemisah.visibility = View.VISIBLE
            }
        }
        // Preloads the first directory page so the dialog has entries on its first opening.
        loadDataFriend()
        for (option in rootView.exFab.portraitConfiguration.fabOptions) {
            option.setOnClickListener(this)
        }
        rootView.fabToTask.setSafeOnClickListener {
            startActivity(Intent(requireContext(), CreateTaskActivity::class.java))
        }
        // Hidden at start; its visibility later tells the dialog close button whether a filter is
        // in force.
        rootView.tvFilterBy.visibility = View.GONE

    }

    fun isSearchShow(): Boolean {
        // Reports whether the search layout, rather than the toolbar, is the one wrapper_top is
        // currently displaying.
        return rootView.wrapper_top.isDisplaying(rootView.laySearch)
    }

    fun showSearchBar(isShow: Boolean) {
        if (isShow) {
            searchMode = true
            rootView.wrapper_top.display(rootView.laySearch)
            rootView.wrapper_top.hide(rootView.toolbar)
        } else {
            searchMode = false
            rootView.wrapper_top.display(rootView.toolbar)
            rootView.wrapper_top.hide(rootView.laySearch)
            // Clearing the query text does not clear keyword; only the back button and a new
            // submit change it.
            rootView.svSearch.setQuery("", false)
        }
    }

    private fun checkDataEvent() {
        // The empty layout depends only on the non-holiday list; a day with only holidays still
        // shows the empty message.
        if (calenderAdapter.getList().isNullOrEmpty()) {
            rootView.rvCalender.visibility = View.GONE
            rootView.emptyLay.visibility = View.VISIBLE
            rootView.tvEmpty.text = getString(R.string.tidak_ada_jadwal)
            rootView.tvEmptyDesc.text = getString(R.string.klik_tambah_untuk_membuat_jadwal)
            rootView.tvEmptyDesc.visibility = View.VISIBLE
        } else {
            rootView.rvCalender.visibility = View.VISIBLE
            rootView.emptyLay.visibility = View.GONE
        }
    }

    /**
     * Each call sends the current offset, so a paged load continues where the last reply left it;
     * resetParams must run first to start again from 0.
     */
    private fun loadDataFriend() {
        val params = HashMap<String, Any>()
        params["offset"] = offset
        params["limit"] = limit
        if (searchModeFriend) {
            // A keyword made only of spaces is left out, so such a search lists everyone.
            if (keywordFriend.trim() != "")
                params["keyword"] = keywordFriend
        }
        directoryPresenter.directoryEmployees(sessionManager!!.token!!, params)
    }

    private fun loadData(date: String) {
        val params = HashMap<String, Any>()
        params["date"] = date
        // Outside search mode a stored keyword is ignored.
        if (searchMode) params["keyword"] = keyword

        // A non-null empId switches to the per-employee call and adds it as emp_id, for example
        // "3,7" for two confirmed colleagues.
        if (empId != null) {
            params["emp_id"] = empId!!
            Log.d("KENALOG", "masih ${empId}")
            calenderPresenter.getCalenderEmpId(sessionManager!!.token!!, params)
        } else {
            calenderPresenter.getCalender(sessionManager!!.token!!, params)
        }

    }

    /**
     * Entries with an empty date get no marker; the rest are coloured by lowercased type, task and
     * meet each with their own colour and every other type with a third.
     */
    private fun initEventInCalender(calender: List<RangeDate?>) {
        for (i in calender.indices) {
            if (calender[i]!!.date!! != "") {
                val ev1: Event
                if (calender[i]!!.type!!.lowercase() == "task") {
                    ev1 = Event(
                        Color.parseColor("#42B6B2"),
                        getTimeInMillis(calender[i]!!.date!!),
                        calender[i]!!.calender_title
                    )
                } else if (calender[i]!!.type!!.lowercase() == "meet") {
                    ev1 = Event(
                        Color.parseColor("#5956FF"),
                        getTimeInMillis(calender[i]!!.date!!),
                        calender[i]!!.calender_title
                    )
                } else {
                    ev1 = Event(
                        Color.parseColor("#253644"),
                        getTimeInMillis(calender[i]!!.date!!),
                        calender[i]!!.calender_title
                    )
                }

                rootView.ccView.addEvent(ev1, true)
            }
        }
    }

    /**
     * Expects a yyyy-MM-dd prefix; an unparsable string leaves cdate null, so the final non-null
     * assertion throws.
     */
    private fun getTimeInMillis(date: String): Long {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var cdate: Date? = null
        try {
            cdate = sdf.parse(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return cdate!!.time
    }

    /**
     * Both lists are rebuilt from scratch on each call, so they always show only the given day.
     */
    private fun showEventList(date: String) {
        calenderAdapter.clear()
        eventCalenderAdapter.clear()
        dataEvent = mutableListOf()
        holidayEvent = mutableListOf()
        for (i in dataCalender.indices) {
            // Matching uses contains, so a start time written as yyyy-MM-dd followed by a clock
            // time still matches the yyyy-MM-dd day string.
            if (dataCalender[i]!!.calender_start_datetime!!.contains(date)) {
                // This type check is exact and case-sensitive, unlike the lowercased checks
                // elsewhere, so only HOLIDAY goes to the holiday list.
                if (dataCalender[i]!!.type != "HOLIDAY") dataEvent.add(dataCalender[i])
                else holidayEvent.add(dataCalender[i])
            }
        }
        calenderAdapter.addAll(dataEvent.filterNotNull())
        eventCalenderAdapter.addAll(holidayEvent.filterNotNull())

    }

    override fun onSuccessGetCalender(responseCalender: ResponseCalender) {
        Log.d("KENALOG", "suscess calendar ${responseCalender}")
        // Any missing level in the reply makes these non-null assertions throw.
        dataCalender = responseCalender.dataCalender!!.calender!!.range_date!!
        initEventInCalender(dataCalender)
        Log.d("KENALOG", "date selected ${dateFormat.format(Date())}")
        // Falls back to today's date when no day has been clicked yet.
        dateSelected?.let { showEventList(dateFormat.format(it)) } ?: showEventList(dateFormat.format(Date()))
        checkDataEvent()
    }

    override fun onErrorGetCalender(msg: String) {
    }

    override fun onUnAuthorize() {
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
        // Stops the dialog's pull-to-refresh spinner once a request finishes.
        dialog.swipeRefresh.isRefreshing = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        calenderPresenter.detachView()
        directoryPresenter.detachView()
        // Dismissed here because the dialog belongs to this view.
        dialog.dismiss()
    }

    /**
     * Each opening rebinds the adapters and replaces every click and query listener, so only the
     * newest handlers run.
     */
    private fun showDialogFriend() {
        if (friendAdapter.getList().isEmpty()) {
            dialog.layRemove.visibility = View.GONE
            dialog.garisPemisah.visibility = View.GONE

        } else {
            dialog.layRemove.visibility = View.VISIBLE
            dialog.garisPemisah.visibility = View.VISIBLE
        }
        dialog.laySearchDialog.visibility = View.GONE
        dialog.rvListFriend.adapter = directoryAdapter
        dialog.rvRemoveFriend.adapter = friendAdapter

        // The dialog is reused, so drop the listener added by an earlier opening
        dialog.rvListFriend.clearOnScrollListeners()
        dialog.rvListFriend.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // More is requested only when the list cannot scroll further down and has come to
                // rest, and only while unread entries remain by offset.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (offset < maxOffset) {
                        loadDataFriend()
                    }
                }
            }
        })

        dialog.ivSearch.setSafeOnClickListener {
            dialog.laySearchDialog.visibility = View.VISIBLE
            dialog.layToolbar.visibility = View.GONE
            dialog.svSearchDialog.setQuery("", false)
            dialog.svSearchDialog.isFocusable = true
            dialog.svSearchDialog.requestFocusFromTouch()
        }

        // Leaving dialog search resets paging and reloads the directory without a keyword.
        dialog.ivBackDialog.setSafeOnClickListener {
            searchModeFriend = false
            dialog.laySearchDialog.visibility = View.GONE
            dialog.layToolbar.visibility = View.VISIBLE
            resetParams()
            loadDataFriend()
        }

        dialog.svSearchDialog.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Paging is reset before the keyword is stored, so the search results start at
                // offset 0.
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

        // Closing throws away unconfirmed changes by restoring the last confirmed selection; empId
        // is rebuilt from that copy only while the filter label is shown.
        dialog.ivClose.setSafeOnClickListener {
            listAddedMember.clear()
            listAddedMember.addAll(listAddedMemberTmp)
            empId = if (rootView.tvFilterBy.visibility == View.VISIBLE)
                listAddedMemberTmp.joinToString(",") { "${it.id}" } else null
            friendAdapter.clear()
            friendAdapter.addAll(listAddedMember)
            dialog.dismiss()
        }
        // Reset clears the selection and empId but does not reload the calendar; the next add
        // button press decides the filter.
        dialog.tvReset.setSafeOnClickListener {
            empId = null
            friendAdapter.clear()
            if (friendAdapter.getList().isEmpty()) {
                dialog.layRemove.visibility = View.GONE
                dialog.garisPemisah.visibility = View.GONE
            } else {
                dialog.layRemove.visibility = View.VISIBLE
                dialog.garisPemisah.visibility = View.VISIBLE
            }
        }
        dialog.swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        dialog.swipeRefresh.setOnRefreshListener {
            resetParams()
            loadDataFriend()
        }

        // Confirming copies the selected list into both confirmed lists and builds empId and the
        // label from it; with nothing selected, the filter is removed.
        dialog.fabAddFriend.setSafeOnClickListener {
            if (!friendAdapter.getList().isNullOrEmpty()) {

                if (listAddedMember.isNotEmpty()) {
                    listAddedMember.clear()
                }
                listAddedMember.addAll(friendAdapter.getList())

                listAddedMemberTmp.clear()
                listAddedMemberTmp.addAll(listAddedMember)

                val builder = StringBuilder()
                for (employee in listAddedMember) {
                    builder.append("${employee.id},")
                }
                // The trailing comma is dropped, so ids 3 and 7 give "3,7".
                empId = builder.toString().dropLast(1)

                val builder2 = StringBuilder()
                for (employee in listAddedMember) {
                    builder2.append("${employee.name!!}, ")
                }
                rootView.tvFilterBy.text =
                    "${getString(R.string.filter_by)} ${builder2.toString().dropLast(2)}"
                rootView.tvFilterBy.visibility = View.VISIBLE
            } else {
                rootView.tvFilterBy.visibility = View.GONE
                empId = null
            }


            searchModeFriend = false
            dialog.laySearchDialog.visibility = View.GONE
            dialog.layToolbar.visibility = View.VISIBLE

            // Paging is reset so the directory reloads from its first page without a keyword.
            resetParams()

            loadDataFriend()
            // Markers are cleared before the filtered reload because initEventInCalender only
            // adds.
            rootView.ccView.removeAllEvents()
            loadData(paramDate)
            dialog.dismiss()
        }

        dialog.show()
    }

    override fun onSuccessDirectory(responseDirectory: ResponseDirectory) {
        max = responseDirectory.dataDirectory!!.total!!
        // The page offset moves by limit: with limit 500 and a total of 1200, maxOffset is 1199,
        // the first reply moves offset from 0 to 500, the next to 1000 and the next to 1500, after
        // which the scroll listener stops asking because offset is no longer below maxOffset.
        maxOffset = max - 1
        if (offset == 0) offset = limit
        else offset += limit
        // When people are already selected, each new directory entry whose id matches a selected
        // one is skipped, so nobody appears in both lists.
        if (!friendAdapter.getList().isNullOrEmpty()) {
            val getEmp = responseDirectory.dataDirectory!!.employees ?: emptyList()
            getEmp.filterNotNull().forEach { direktori ->
                var boolAdd = true
                friendAdapter.getList().forEach { friend ->
                    if (direktori.id == friend.id) {
                        boolAdd = false
                    }
                }
                if (boolAdd) directoryAdapter.add(direktori)
            }
        } else {
            // A missing employee list adds nothing, but a missing dataDirectory or total throws
            // above.
            directoryAdapter.addAll(responseDirectory.dataDirectory!!.employees ?: emptyList())
        }
        directoryAdapter.filterDirectory(1)

    }

    override fun onErrorDirectory(msg: String) {
    }

    // Gives the selected-friends section more room once it holds more than two entries
    private fun checkIsTimeToWeight() {
        // With three selected entries the two sections get weights 6 and 4; with two or fewer the
        // selected section wraps its content and the directory fills the rest.
        if (friendAdapter.getList().size > 2) {
            val layParamsRemove = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                6.0f
            )
            val layParamsDirectory = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                4.0f
            )
            dialog.layRemove.layoutParams = layParamsRemove
            dialog.layDirectory.layoutParams = layParamsDirectory
        } else {
            val layParamsRemove = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val layParamsDirectory = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            dialog.layRemove.layoutParams = layParamsRemove
            dialog.layDirectory.layoutParams = layParamsDirectory
        }
    }

    /**
     * Clears the directory list as well as the counters, so the next loadDataFriend starts again
     * from offset 0.
     */
    private fun resetParams() {
        directoryAdapter.clear()
        offset = 0
        maxOffset = 0
        max = 0
    }

    /**
     * Handles the expandable button's options: meet only shows a snackbar notice, while task opens
     * task creation.
     */
    override fun onClick(p0: View?) {
        if (p0 == rootView.fabMeet) {
            showSnackBarNormal(
                requireActivity().findViewById<BottomNavigationView>(R.id.bottomNav),
                getString(R.string.in_developt)
            )
        } else if (p0 == rootView.fabTask) {
            startActivity(Intent(requireContext(), CreateTaskActivity::class.java))
        }
    }

}
