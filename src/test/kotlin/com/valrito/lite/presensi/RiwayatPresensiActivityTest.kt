/*
 * Checks that the presence history asks the server for the right month as its month spinner and
 * the filter screen change. lastMonthAsked drains the recorded requests and keeps the date of the
 * newest presenceList call, so earlier loads cannot mask it. The test opens the history for the
 * current month, switches the month spinner, then runs the filter screen and hands its result back
 * by hand.
 */
package com.valrito.lite.presensi

import android.app.Activity
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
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
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RiwayatPresensiActivityTest : ServerTest() {

    /** The month asked for in the last presence-list request sent so far. */
    private fun lastMonthAsked(): String {
        // Starts from the first presenceList request still queued. It keeps reading requests until
        // none arrives within 300 ms, overwriting date for each presenceList request and ignoring
        // other paths.
        var date = request("v1/presenceList").query()["date"]!!
        while (true) {
            val next = server.takeRequest(300, TimeUnit.MILLISECONDS) ?: return date
            if (next.path!!.contains("presenceList")) date = next.query()["date"]!!
        }
    }

    @Test
    fun historyShowsAMonthAndFollowsTheSpinnersAndTheFilterScreen() {
        signIn()
        val months = (1..12).joinToString(",") { """{"name":"M$it","number":$it}""" }
        answer("v1/monthYear", """{"status":true,"messages":["OK"],"data":{"month":[$months],"year":[2025,2026]}}""")
        answer("v1/presenceList", """{"status":true,"messages":["OK"],"data":{"month_year":"","statistic":{"percent_fulfill":80,"percent_unfulfill":20},
            "list":[{"presence_date":"2026-12-01","presence_in":"08:00","presence_out":"17:00","prestype_name":"Present"}]}}""")
        val now = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so in March it is 2 and this yields the year followed by
        // -03.
        val thisMonth = "%d-%02d".format(now[Calendar.YEAR], now[Calendar.MONTH] + 1)
        val history = Robolectric.buildActivity(RiwayatPresensiActivity::class.java).setup().get()
        settle(); later()

        assertEquals(thisMonth, lastMonthAsked())
        assertEquals("80%", history.findViewById<TextView>(R.id.tvMemenuhi).text.toString())
        // Spinner index i stands for month i + 1. Index 5 (June) is chosen unless it is already
        // June, in which case 6 is used, so the selection really changes.
        val other = if (now[Calendar.MONTH] == 5) 6 else 5
        history.findViewById<Spinner>(R.id.spinBulan).setSelection(other)
        later()
        assertEquals("%d-%02d".format(now[Calendar.YEAR], other + 1), lastMonthAsked())

        history.onOptionsItemSelected(RoboMenuItem(R.id.mFilter))
        val filterIntent = shadowOf(history).nextStartedActivityForResult
        val filter = Robolectric.buildActivity(FilterPresensiActivity::class.java, filterIntent.intent).setup().get()
        settle()
        // Year index 0 is 2025 and month index 2 is March, which gives the 2025-03 asserted below.
        filter.findViewById<Spinner>(R.id.spinTahun).setSelection(0)
        filter.findViewById<Spinner>(R.id.spinBulan).setSelection(2)
        laterClick(filter.findViewById<Button>(R.id.btApply))
        // The result arrives with null data, so the history reloads 2025-03 without reading the
        // month from the result intent.
        shadowOf(history).receiveResult(filterIntent.intent, Activity.RESULT_OK, null)
        settle()

        assertEquals("2025-03", lastMonthAsked())
    }
}
