/*
 * Tests the leave history list, its navigation and its filter screen. Each test signs in and
 * builds the history activity, and rows() lays the list out before any row is read or clicked.
 * Clicks and menu taps wait a second first so the screen's guard accepts them. The filter test
 * runs the filter activity on the intent the history started, then hands a result back to the
 * history, which reloads with the chosen values.
 */
package com.valrito.lite.cuti

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RiwayatCutiActivityTest : ServerTest() {

    /**
     * Status 0 marks a draft and status 3 an approved request. The two ids let the test tell which
     * screen each row opens.
     */
    private val history = """{"status":true,"messages":["OK"],"data":{"total_page":1,"list":[
        {"permission_id":"31","permission_type":"Annual leave","permission_reason":"Holiday","permission_date_request":"01 Dec 2026","permission_status":0},
        {"permission_id":"32","permission_type":"Sick leave","permission_reason":"Flu","permission_date_request":"02 Dec 2026","permission_status":3}]}}"""

    private fun rows(activity: Activity): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.rvHistoryCuti)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list
    }

    @Test
    fun historyListsRequestsAndOpensDraftsInTheFormAndOthersInTheDetail() {
        signIn()
        answer("v1/leaveHistory", history)

        val activity = Robolectric.buildActivity(RiwayatCutiActivity::class.java).setup().get()
        settle()

        // With no filter, the first load asks only for the current year and page 0.
        assertEquals(mapOf("year" to "${Calendar.getInstance().get(Calendar.YEAR)}", "page" to "0"), request("v1/leaveHistory").query())
        val list = rows(activity)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(activity.getString(R.string.approved), list.getChildAt(1).findViewById<TextView>(R.id.tvStatus).text.toString())
        laterClick(list.getChildAt(1))
        assertEquals(DetailCutiActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // A draft row opens the form with its id and finishes the history, unlike the approved row
        // clicked just before.
        laterClick(list.getChildAt(0))
        val draft = shadowOf(activity).nextStartedActivity
        assertEquals(PengajuanCutiActivity::class.java.name, draft.component!!.className)
        assertEquals("31", draft.getStringExtra("permissionId"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun historyOpenedAfterASubmitGoesBackToTheLeaveScreen() {
        signIn()
        val intent = Intent(context, RiwayatCutiActivity::class.java).putExtra("fromSubmit", true)
        val activity = Robolectric.buildActivity(RiwayatCutiActivity::class.java, intent).setup().get()

        // The wait lets the guard pass so the home item is handled.
        later()
        // When the history was opened with fromSubmit, the up button starts the leave screen.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))

        assertEquals(LeaveActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun filterPicksYearTypeAndStatusForTheHistory() {
        signIn()
        answer("v1/leaveHistory", history)
        answer("v1/monthYear", """{"status":true,"messages":["OK"],"data":{"month":[],"year":[2025,2026]}}""")
        answer("v1/leaveType", """{"status":true,"messages":["OK"],"data":{"list":[{"perstype_id":4,"perstype_name":"Annual Leave"},{"perstype_id":7,"perstype_name":"Sick Leave"}]}}""")
        val history = Robolectric.buildActivity(RiwayatCutiActivity::class.java).setup().get()
        later()
        history.onOptionsItemSelected(RoboMenuItem(R.id.mFilter))
        val filterIntent = shadowOf(history).nextStartedActivityForResult
        assertEquals(FilterCutiActivity::class.java.name, filterIntent.intent.component!!.className)

        val filter = Robolectric.buildActivity(FilterCutiActivity::class.java, filterIntent.intent).setup().get()
        settle()
        // Year position 0 is the first year in the monthYear reply. Type position 2 is the second
        // listed type, id 7, and status position 3 goes out as 2, so the type and status lists
        // each have one entry ahead of their values.
        filter.findViewById<Spinner>(R.id.spinTahun).setSelection(0)
        filter.findViewById<Spinner>(R.id.spinTypeLeave).setSelection(2)
        filter.findViewById<Spinner>(R.id.spinStatus).setSelection(3)
        later()
        laterClick(filter.findViewById<Button>(R.id.btApply))
        assertTrue(filter.isFinishing)
        shadowOf(history).receiveResult(filterIntent.intent, Activity.RESULT_OK, null)
        settle()

        // This first call takes the unfiltered load made at start-up, so the next call gets the
        // reload after the result.
        request("v1/leaveHistory")
        assertEquals(mapOf("year" to "2025", "page" to "0", "perstype_id" to "7", "permission_status" to "2"), request("v1/leaveHistory").query())
    }
}
