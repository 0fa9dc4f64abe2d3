/*
 * Drives the payslip screen against stubbed server answers. On opening, the screen asks for the
 * current year's list. Tapping a row asks the server to mail that month, and the server's message
 * appears in a dialog. The second test goes through the filter screen, where a chosen year makes
 * the list ask again with that year. Each assertion reads the query or form of the request the
 * screen actually sent.
 */
package com.valrito.lite.slipgaji

import android.app.Activity
import android.content.Intent
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.cuti.form
import com.valrito.lite.cuti.later
import com.valrito.lite.cuti.laterClick
import com.valrito.lite.cuti.query
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SlipGajiActivityTest : ServerTest() {

    /**
     * Two entries, November first and October second, so row index 1 is October and its month 10
     * is what the mail request must carry.
     */
    private val slips = """{"status":true,"messages":["Success"],"data":{"list":[
        {"name":"Payslip November 2026","period":"1 November 2026 - 30 November 2026","month":11},
        {"name":"Payslip October 2026","period":"1 October 2026 - 31 October 2026","month":10}]}}"""

    @Test
    fun payslipsOfTheYearAreListedAndARowMailsThatMonth() {
        signIn()
        answer("v1/salaryHistory", slips)
        answer("v1/sendSalary", """{"status":true,"messages":["The payslip for October 2026 has been sent to you@example.com"]}""")
        val activity = Robolectric.buildActivity(SlipGajiActivity::class.java).setup().get()
        settle()

        // The screen asks for the device clock's year, so the expectation is built from the same
        // clock rather than a fixed year.
        val year = Calendar.getInstance()[Calendar.YEAR]
        assertEquals(mapOf("year" to "$year"), request("v1/salaryHistory").query())
        val list = activity.findViewById<RecyclerView>(R.id.rvHistorySlipGaji)
        // Measuring and laying out the list in a 1000 by 2000 box makes RecyclerView create its
        // row views, so getChildAt(1) has a row to return.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals("Payslip October 2026", list.getChildAt(1).findViewById<TextView>(R.id.tvNamaSlipGaji).text.toString())
        laterClick(list.getChildAt(1))

        assertEquals(mapOf("year" to "$year", "month" to "10"), request("v1/sendSalary").form())
        settle()
        assertEquals("The payslip for October 2026 has been sent to you@example.com",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvInfo).text.toString())
    }

    @Test
    fun yearFilterListsThePayslipsOfTheChosenYear() {
        signIn()
        answer("v1/salaryHistory", slips)
        answer("v1/monthYear", """{"status":true,"messages":["OK"],"data":{"month":[],"year":[2025,2026]}}""")
        val activity = Robolectric.buildActivity(SlipGajiActivity::class.java).setup().get()
        settle(); later()
        // Takes the request from the first load, so that the request call at the end reads the one
        // sent after the filter.
        request("v1/salaryHistory")
        activity.onOptionsItemSelected(RoboMenuItem(R.id.mFilter))
        val filterIntent = shadowOf(activity).nextStartedActivityForResult

        val filter = Robolectric.buildActivity(FilterSlipGajiActivity::class.java, filterIntent.intent).setup().get()
        settle()
        // Position 0 is the first year in the stub, 2025, which is the year the reload must ask
        // for.
        filter.findViewById<Spinner>(R.id.spinTahun).setSelection(0)
        laterClick(filter.findViewById(R.id.btApply))
        // The result carries a null data intent, yet the reload asks for 2025, so the chosen year
        // does not travel in this result's extras.
        shadowOf(activity).receiveResult(filterIntent.intent, Activity.RESULT_OK, null)
        settle()

        assertEquals(mapOf("year" to "2025"), request("v1/salaryHistory").query())
    }
}
