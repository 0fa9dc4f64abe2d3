/*
 * Checks the calendar fragment: today's schedule and events, opening a task, the create button,
 * the search keyword and the people filter. calendar() signs in and answers the calendar with one
 * task and one holiday dated today and the employee list with one person. It then hosts the
 * fragment and settles. Dates are formatted at run time, so the entries fall on the current date
 * whenever the test runs.
 */
package com.valrito.lite.calender

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.home.host
import com.valrito.lite.start.started
import com.valrito.lite.start.tap
import com.valrito.lite.todo.CreateTaskActivity
import com.valrito.lite.todo.DetailTodoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CalenderFragmentTest : ServerTest() {

    /**
     * yyyy-MM-dd in the default locale, the form the answered dates and datetimes use.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    private fun calendar(): CalenderFragment {
        signIn()
        answer("v1/getCalender", """{"status":true,"data":{"calender":{"range_date":[
            {"type":"task","data_id":"12","date":"$today","calender_start_datetime":"$today 09:00:00","calender_end_datetime":"$today 10:00:00","calender_title":"Write report"},
            {"type":"HOLIDAY","date":"$today","calender_start_datetime":"$today 00:00:00","calender_title":"Holiday","calender_desc":"National"}]}}}""")
        answer("v1/getAllEmployee", """{"status":true,"data":{"total":1,"employees":[{"id":3,"name":"Budi","nick_name":"Budi","unit":"IT","position":"Dev"}]}}""")
        val fragment = host(CalenderFragment())
        settle()
        return fragment
    }

    private fun CalenderFragment.list(id: Int) = requireView().findViewById<RecyclerView>(id)

    @Test
    fun theDayListsItsScheduleAndHolidaysAndATaskOpens() {
        val calendar = calendar()
        // The first load sends an empty date parameter.
        assertEquals("/v1/getCalender?date=", request("v1/getCalender").path)
        // The two answered entries are split one to each list.
        assertEquals(1, calendar.list(R.id.rvCalender).adapter!!.itemCount)
        assertEquals(1, calendar.list(R.id.rvEventCalender).adapter!!.itemCount)
        tap(calendar.list(R.id.rvCalender).findViewHolderForAdapterPosition(0)!!.itemView)
        val next = calendar.requireActivity().started()!!
        assertEquals(DetailTodoActivity::class.java.name, next.component!!.className)
        // data_id "12" arrives as the Int extra taskId.
        assertEquals(12, next.getIntExtra("taskId", 0))
        calendar.requireView().findViewById<View>(R.id.fabTask).performClick()
        assertEquals(CreateTaskActivity::class.java.name, calendar.requireActivity().started()!!.component!!.className)
    }

    @Test
    fun searchSendsTheKeyword() {
        val calendar = calendar()
        // performIdentifierAction runs the menu item as a tap would, which opens the search view.
        calendar.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.mSearch, 0)
        assertTrue(calendar.isSearchShow())
        calendar.requireView().findViewById<SearchView>(R.id.svSearch).setQuery("report", true)
        // The first getCalender request still recorded is the initial load, so it is skipped; the
        // next one is the search and carries keyword=report.
        request("v1/getCalender")
        assertTrue(request("v1/getCalender").path!!.contains("keyword=report"))
    }

    @Test
    fun thePeopleFilterLoadsTheirCalendars() {
        val calendar = calendar()
        calendar.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.mPeople, 0)
        settle()
        val dialog = ShadowDialog.getLatestDialog()
        // Picks Budi in the friend dialog and confirms; the calendar then asks for employee 3, and
        // the filter label ends with the name.
        tap(dialog.findViewById<RecyclerView>(R.id.rvListFriend).findViewHolderForAdapterPosition(0)!!.itemView)
        tap(dialog.findViewById(R.id.fabAddFriend))
        assertTrue(request("v1/getCalenderByEmpId").path!!.contains("emp_id=3"))
        assertTrue(calendar.requireView().findViewById<TextView>(R.id.tvFilterBy).text.endsWith("Budi"))
    }
}
