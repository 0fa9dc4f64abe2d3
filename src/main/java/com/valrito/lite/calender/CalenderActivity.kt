/*
 * Shows a month calendar with coloured event dots and, below it, a list of one day's entries,
 * loading data for one month at a time through the presenter. onCreate wires the presenter,
 * adapter and calendar listener, then makes a first request with an empty date; each month scroll
 * clears the dots and requests that month as "yyyy-MM". onSuccessGetCalender keeps the returned
 * range_date list in dataCalender, draws a dot per dated entry and lists today's entries, and
 * later day taps filter that same list. Tapping a task entry opens DetailTodoActivity, while a
 * task or meet entry with an empty or "0" id shows an error dialog.
 */
package com.valrito.lite.calender

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View
import com.valrito.lite.R
import com.valrito.lite.base.BaseActivity
import com.valrito.lite.calender.adapter.CalenderAdapter
import com.valrito.lite.calender.model.RangeDate
import com.valrito.lite.calender.model.ResponseCalender
import com.valrito.lite.calender.presenter.CalenderPresenter
import com.valrito.lite.calender.view.CalenderView
import com.valrito.lite.todo.DetailTodoActivity
import com.github.sundeepk.compactcalendarview.CompactCalendarView
import com.github.sundeepk.compactcalendarview.domain.Event
import kotlinx.android.synthetic.main.activity_calender.*
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CalenderActivity : BaseActivity(), CalenderView {

    private lateinit var calenderAdapter: CalenderAdapter

    private lateinit var calenderPresenter: CalenderPresenter

    private val dateFormatForMonth = SimpleDateFormat("MMMM", Locale.getDefault())

    private val dateFormatForDate = SimpleDateFormat("dd", Locale.getDefault())

    private val dateFormatForDay = SimpleDateFormat("EEE", Locale.getDefault())

    private val dateFormatForGetData = SimpleDateFormat("yyyy-MM", Locale.US)

    /**
     * Builds the day key that showEventList looks for inside each entry's calender_start_datetime;
     * Locale.US keeps the digits ASCII so they match the server text.
     */
    var dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * Holds only the most recently loaded response, so day taps can find entries only from that
     * response.
     */
    private var dataCalender: List<RangeDate?> = listOf()

    /**
     * Rebuilt from scratch on every showEventList call.
     */
    private var dataEvent: MutableList<RangeDate?> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calender)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        tvToolbarTitle.text = "Calender"

        calenderPresenter = CalenderPresenter(apiService!!, subscribeOn!!, observeOn!!)
        calenderPresenter.attachView(this)

        calenderAdapter = CalenderAdapter { clendar ->
            val dataId = clendar.data_id!!
            when (clendar.type!!.toLowerCase(Locale.ROOT)) {
                "task" -> {
                    if (dataId != "" && dataId != "0") {
                        val intent = Intent(this@CalenderActivity, DetailTodoActivity::class.java)
                        // A task id other than "" or "0" must be numeric, otherwise toInt throws
                        // NumberFormatException.
                        intent.putExtra("taskId", dataId.toInt())
                        startActivity(intent)
                    } else {
                        showInfoNew(
                            getString(R.string.msg_error),
                            getString(R.string.task_not_found),
                            true,
                            false,
                            true,
                            null
                        )
                    }
                }
                "meet" -> {
                    if (dataId == "" || dataId == "0") {
                        showInfoNew(
                            getString(R.string.msg_error),
                            getString(R.string.meeting_not_found),
                            true,
                            false,
                            true,
                            null
                        )
                    }
                }
            }
        }

        rvCalender.adapter = calenderAdapter

        // The first request sends an empty date instead of a "yyyy-MM" month.
        loadData("")

        ccView.setUseThreeLetterAbbreviation(false)
        ccView.setFirstDayOfWeek(Calendar.MONDAY)
        ccView.shouldDrawIndicatorsBelowSelectedDays(true)
        ccView.invalidate()

        // Sets the month label before any data arrives; day taps and month scrolls update it
        // later.
        tvMonth.text = dateFormatForMonth.format(ccView.firstDayOfCurrentMonth)

        nextMonth.setSafeOnClickListener {
            ccView.scrollRight()
        }

        prevMonth.setSafeOnClickListener {
            ccView.scrollLeft()
        }

        ccView.setListener(object : CompactCalendarView.CompactCalendarViewListener {
            override fun onDayClick(dateClicked: Date) {

                tvMonth.text = dateFormatForMonth.format(dateClicked)
                tvDateEvent.text = dateFormatForDate.format(dateClicked)
                tvDayEvent.text = dateFormatForDay.format(dateClicked)
                showEventList(dateFormat.format(dateClicked))
            }

            override fun onMonthScroll(firstDayOfNewMonth: Date) {
                // Clears the previous month's dots first, because onSuccessGetCalender only adds
                // dots and never removes them.
                ccView.removeAllEvents()
                tvMonth.text = dateFormatForMonth.format(firstDayOfNewMonth)
                Log.d("KENALOG", "for next month ${dateFormatForGetData.format(firstDayOfNewMonth)}")
                loadData(dateFormatForGetData.format(firstDayOfNewMonth))
            }
        })
    }

    private fun loadData(cdata: String) {
        val params = HashMap<String, String>()
        params["date"] = cdata
        calenderPresenter.getCalender(sessionManager!!.token!!, params)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // Debounce: a second menu tap within defaultInterval ms of the last accepted one is
        // ignored and returns false.
        if (elapsedRealtime - lastTimeClicked < defaultInterval) {
            return false
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

    override fun onErrorGetCalender(msg: String) {

    }

    override fun onSuccessGetCalender(responseCalender: ResponseCalender) {
        // Every level of the response is force-unwrapped, so a reply missing any of them throws
        // here.
        dataCalender = responseCalender.dataCalender!!.calender!!.range_date!!
        initEventInCalender(dataCalender)
        // Shows entries for today's date no matter which month was just loaded, until the user
        // taps a day.
        showEventList(dateFormat.format(Date()))
        tvDateEvent.text = dateFormatForDate.format(Date())
        tvDayEvent.text = dateFormatForDay.format(Date())
    }

    override fun onUnAuthorize() {

    }

    private fun initEventInCalender(calender: List<RangeDate?>) {
        for (cal in calender.indices) {
            // Entries with an empty date are skipped; a null date or type throws.
            if (calender[cal]!!.date!! != "") {
                // Used for every type other than task and notes, for example meet.
                var color = "#7D7AFF"
                when (calender[cal]!!.type!!.toLowerCase(Locale.ROOT)) {
                    "task" -> color = "#EF5DA8"
                    "notes" -> color = "#F6886B"
                }
                val cc = Color.parseColor(color) //set color event dot
                // The dot sits at the parsed date's start in the device time zone, and the title
                // is attached as the event's data.
                val ev1 = Event(cc, (calender[cal]!!.date!!.getTimeInMillis()), calender[cal]!!.calender_title)
                ccView.addEvent(ev1, true)
            }
        }
    }

    private fun showEventList(format: String) {
        calenderAdapter.clear()
        dataEvent = mutableListOf()
        for (calendar in dataCalender.indices) {
            // Plain substring match: an entry is listed when its start datetime text contains the
            // "yyyy-MM-dd" key anywhere, for example a value that starts with that date followed
            // by a time.
            if (dataCalender[calendar]!!.calender_start_datetime!!.contains(format)) {
                dataEvent.add(dataCalender[calendar])
            }
        }
        calenderAdapter.addAll(dataEvent.filterNotNull())
        // Shows the list when at least one entry matched, otherwise the empty layout.
        if (calenderAdapter.getList().size > 0) {
            llEventCalender.visibility = View.VISIBLE
            emptyLay.visibility = View.GONE
        } else {
            llEventCalender.visibility = View.GONE
            emptyLay.visibility = View.VISIBLE
        }
    }

    private fun String.getTimeInMillis(): Long {
        // SimpleDateFormat.parse reads from the start of the string and ignores trailing text, so
        // a date with a time appended still parses.
        val df: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var date: Date? = null

        try {
            date = df.parse(this)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // If parsing failed, the stack trace is printed and date stays null, so this line throws
        // NullPointerException.
        return date!!.time
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view that was attached in onCreate.
        calenderPresenter.detachView()
    }
}
