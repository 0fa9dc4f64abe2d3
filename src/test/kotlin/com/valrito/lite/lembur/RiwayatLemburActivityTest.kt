/*
 * Covers the overtime history screen, its filter screen and the HR menu route into the overtime
 * form. The history test checks the default query, a status label and how a tapped row is routed
 * by its status. The filter test picks a year and a status on the filter screen, returns RESULT_OK
 * and checks that the history reload carries both. The last test finds the menu tile by its title
 * and checks that it opens the form.
 */
package com.valrito.lite.lembur

import android.app.Activity
import android.content.Intent
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.cuti.later
import com.valrito.lite.cuti.laterClick
import com.valrito.lite.cuti.layOut
import org.robolectric.fakes.RoboMenuItem
import com.valrito.lite.cuti.query
import com.valrito.lite.hr.HRActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RiwayatLemburActivityTest : ServerTest() {

    /**
     * Request 41 has status 0 and request 42 has status 2. The first test relies on this pair to
     * open one row in the form and the other in the detail screen.
     */
    private val history = """{"status":true,"messages":["OK"],"data":{"total_page":1,"list":[
        {"overtime_id":"41","overtime_number":"OT-0041","overtime_date_request":"01 Dec 2026","overtime_status":0,"date":"02 Dec 2026"},
        {"overtime_id":"42","overtime_number":"OT-0042","overtime_date_request":"03 Dec 2026","overtime_status":2,"date":"04 Dec 2026"}]}}"""

    @Test
    fun historyListsRequestsAndOpensDraftsInTheFormAndOthersInTheDetail() {
        signIn()
        answer("v1/overtimeHistory", history)

        val activity = Robolectric.buildActivity(RiwayatLemburActivity::class.java).setup().get()
        settle()

        // With no filter, the query holds only the current calendar year and page 0, and no
        // status.
        assertEquals(mapOf("year" to "${Calendar.getInstance().get(Calendar.YEAR)}", "page" to "0"), request("v1/overtimeHistory").query())
        val list = activity.findViewById<RecyclerView>(R.id.rvHistoryLembur)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals("OT-0042", list.getChildAt(1).findViewById<TextView>(R.id.tvNomor).text.toString())
        // Status 2 is shown with the rejected string.
        assertEquals(activity.getString(R.string.rejected), list.getChildAt(1).findViewById<TextView>(R.id.tvStatus).text.toString())
        laterClick(list.getChildAt(1))
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(DetailLemburActivity::class.java.name, detail.component!!.className)
        assertEquals("42", detail.getStringExtra("overtimeId"))
        // A status 0 row opens the form instead of the detail screen, and the history screen
        // finishes itself as it does so.
        laterClick(list.getChildAt(0))
        assertEquals(PengajuanLemburActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun filterChosenOnItsScreenReloadsTheHistory() {
        signIn()
        // The year list is [2025, 2026], so spinner position 0 below means 2025.
        answer("v1/monthYear", """{"status":true,"messages":["OK"],"data":{"year":[2025,2026],"month":[]}}""")
        answer("v1/overtimeHistory", history)
        val filter = Robolectric.buildActivity(FilterLemburActivity::class.java).setup().get()
        settle()

        filter.layOut()
        filter.findViewById<Spinner>(R.id.spinTahun).setSelection(0)
        // Status position 5 is sent as overtime_status 4 in the reload checked at the end.
        filter.findViewById<Spinner>(R.id.spinStatus).setSelection(5)
        filter.layOut()
        // Idling the main looper lets posted work, such as spinner selection callbacks, run before
        // Apply reads the spinners.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        laterClick(filter.findViewById(R.id.btApply))

        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        val history = Robolectric.buildActivity(RiwayatLemburActivity::class.java).setup().get()
        settle()
        // The first load's request is read here, so that the check at the end reads the reload
        // that follows the filter result.
        request("v1/overtimeHistory")
        later()
        history.onOptionsItemSelected(RoboMenuItem(R.id.mFilter))
        // The result is delivered with no data intent, yet the reload uses 2025 and status 4. So
        // the chosen filter reaches the history screen by a route other than the result extras.
        shadowOf(history).receiveResult(shadowOf(history).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals(mapOf("year" to "2025", "page" to "0", "overtime_status" to "4"), request("v1/overtimeHistory").query())
    }

    @Test
    fun hrMenuOpensTheOvertimeForm() {
        signIn()
        val activity = Robolectric.buildActivity(HRActivity::class.java).setup().get()
        settle()

        val menu = activity.findViewById<RecyclerView>(R.id.rvHR)
        menu.measure(0, 0); menu.layout(0, 0, 1000, 2000)
        // The rows are laid out first so the visible tiles can be searched by their titleMenuHome
        // text. first throws if no tile has the overtime-request title.
        val item = (0 until menu.childCount).map { menu.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.titleMenuHome).text == activity.getString(R.string.pengajuan_lembur) }
        laterClick(item)

        assertEquals(PengajuanLemburActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
