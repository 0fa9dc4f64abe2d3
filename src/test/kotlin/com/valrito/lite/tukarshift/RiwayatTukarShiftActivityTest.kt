/*
 * Robolectric tests of the shift-exchange history, its filter screen and the detail screen.
 * History tests page the list by calling the list's scroll listeners directly and check which
 * screen a row opens by its status. The filter test runs FilterTukarShiftActivity with the intent
 * the history started and checks that the chosen year and status reach the session and the reload.
 * Detail tests cover showing a request, cancelling it with a reason, a refused load whose messages
 * are listed, and a 401 reply that ends the session.
 */
package com.valrito.lite.tukarshift

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RiwayatTukarShiftActivityTest : ShiftTest() {

    /**
     * The first load is expected to ask for the current year, so the year is read from the clock
     * rather than fixed.
     */
    private val year = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * Each page says there are 3 pages and holds one row whose status is chosen per call. The
     * tests use status 0 for the first page and status 3 for the later ones.
     */
    private fun page(status: Int) = """{"status":true,"messages":["Success"],"data":{"total_page":3,"list":[{"exchange_id":"5",
        "exchange_number":"EX-5","exchange_emp_name":"Budi","exchange_request_date":"01 March","exchange_date_shift_name":"Night",
        "exchange_status":$status}]}}"""

    private fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): T {
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        settle()
        return activity
    }

    @Suppress("UNCHECKED_CAST")
    private fun scrolledToTheEnd(list: RecyclerView) {
        list.laidOut()
        val listeners = RecyclerView::class.java.getDeclaredField("mScrollListeners").apply { isAccessible = true }.get(list)
        (listeners as List<RecyclerView.OnScrollListener>).forEach { it.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE) }
        settle()
    }

    @Test
    fun theHistoryPagesOneByOneAndRowsOpenTheDraftOrTheDetail() {
        signIn()
        answer("v1/exchangeShiftHistory", page(0))
        val history = open(RiwayatTukarShiftActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.rvHistoryTukarShift)
        // Pages count from 0, so the first request is page=0 for the current year.
        assertEquals(setOf("year=$year", "page=0"), fields(sent("v1/exchangeShiftHistory")).toSet())
        assertEquals("EX-5", list.row(0).findViewById<TextView>(R.id.tvNomor).text.toString())

        answer("v1/exchangeShiftHistory", page(3))
        scrolledToTheEnd(list)
        assertTrue(fields(sent("v1/exchangeShiftHistory")).contains("page=1"))
        scrolledToTheEnd(list)
        assertTrue(fields(sent("v1/exchangeShiftHistory")).contains("page=2"))
        scrolledToTheEnd(list)
        // Only 3 requests are sent, for pages 0, 1 and 2. With total_page 3 the last index is 2,
        // so the third scroll to the end asks for nothing more.
        assertEquals(3, server.requestCount)

        // Row 2 has status 3 and must open the detail with exchange_id "5" as a string extra. Row
        // 0 has status 0 and must open the request form as a draft and finish the history screen.
        tap(list.row(2))
        val detail = shadowOf(history).nextStartedActivity
        assertEquals(DetailTukarShiftActivity::class.java.name, detail.component!!.className)
        assertEquals("5", detail.getStringExtra("shiftExchangeId"))
        tap(list.row(0))
        assertEquals(PengajuanTukarShiftActivity::class.java.name, shadowOf(history).nextStartedActivity.component!!.className)
        assertTrue(history.isFinishing)
    }

    @Test
    fun theFilterIsKeptInTheSessionAndReloadsTheHistory() {
        signIn()
        // An empty list must show emptyLay with the server's own message.
        answer("v1/exchangeShiftHistory", """{"status":true,"messages":["No shift exchange requests"],"data":{"total_page":0,"list":[]}}""")
        answer("v1/monthYear", """{"status":true,"data":{"year":[$year,${year - 1}]}}""")
        val history = open(RiwayatTukarShiftActivity::class.java)
        sent("v1/exchangeShiftHistory")
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.emptyLay).visibility)
        assertEquals("No shift exchange requests", history.findViewById<TextView>(R.id.tvEmpty).text.toString())

        tap(history.findViewById(R.id.toolbar))
        history.onOptionsItemSelected(RoboMenuItem(R.id.mFilter))
        val asked = shadowOf(history).nextStartedActivityForResult
        val filter = open(FilterTukarShiftActivity::class.java, asked.intent)
        // The years arrive as [current, previous], so index 1 picks the previous year. Status
        // index 3 must be stored as 2.
        filter.findViewById<Spinner>(R.id.spinTahun).setSelection(1)
        filter.findViewById<Spinner>(R.id.spinStatus).setSelection(3)
        settle()
        tap(filter.findViewById<Button>(R.id.btApply))
        assertEquals(year - 1, session.filExchangeYear)
        assertEquals(2, session.filExchangeStatus)
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)

        // The filter's result is fed back to the history by hand. It must reload from page 0 with
        // the stored year and status.
        shadowOf(history).receiveResult(asked.intent, Activity.RESULT_OK, null)
        settle()
        assertEquals(setOf("year=${year - 1}", "page=0", "exchange_status=2"), fields(sent("v1/exchangeShiftHistory")).toSet())
    }

    /**
     * With cancel_button true and cancel_note "-", the cancel info block must stay hidden while
     * the cancel button can be tapped.
     */
    private val detail = """{"status":true,"messages":["Waiting for approval"],"data":{"cancel_button":true,"cancel_note":"-",
        "exchange_number":"EX-5","exchange_status":1,"request_date":"01 March","is_processed":false,
        "information_status":[{"emp_name":"Dewi","exchange_status":"Waiting","status":1,"status_datetime":"01 March 10:00"}],
        "requestor":{"emp_name":"Ani","emp_unit":"Front office","reason":"Family event","shift_date":"15 March","shift_name":"Morning"},
        "subtituted":{"emp_name":"Budi","emp_unit":"Front office","shift_date":"15 March","shift_name":"Night"}}}"""

    @Test
    fun theDetailShowsTheRequestAndCancelsItWithAReason() {
        signIn()
        answer("v1/detailExchangeShift", detail)
        answer("v1/cancelExchangeShift", """{"status":true,"messages":["Your shift exchange request has been canceled"]}""")
        val screen = open(DetailTukarShiftActivity::class.java,
            Intent(context, DetailTukarShiftActivity::class.java).putExtra("shiftExchangeId", "5"))
        assertEquals(listOf("shift_exchange_id=5"), fields(sent("v1/detailExchangeShift")))
        assertEquals("Ani", screen.findViewById<TextView>(R.id.tvNamaPengaju).text.toString())
        assertEquals("Night", screen.findViewById<TextView>(R.id.tvNameShiftPengganti).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cancelInfoLay).visibility)

        tap(screen.findViewById(R.id.btPembatalan))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etAlasan).setText("Not needed")
        tap(dialog.findViewById(R.id.btCancel))
        settle()
        // The cancel request must carry the id and the typed reason. Its success message must then
        // appear in an info dialog whose button opens the history.
        assertEquals(setOf("shift_exchange_id=5", "cancel_note=Not needed"), fields(sent("v1/cancelExchangeShift")).toSet())
        assertEquals("Your shift exchange request has been canceled",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvInfo).text.toString())
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btInfo))
        assertEquals(RiwayatTukarShiftActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRefusedDetailShowsTheServersMessagesAndAnExpiredSessionEndsIt() {
        signIn()
        // No shiftExchangeId extra is given, yet the screen still asks for the detail. A 422 reply
        // with two messages must show each on its own line, as "• message\n".
        answer("v1/detailExchangeShift", """{"status":false,"messages":["Not found","Ask HR"]}""", 422)
        open(DetailTukarShiftActivity::class.java)
        assertEquals("• Not found\n• Ask HR\n", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvInfo).text.toString())

        // A 401 reply must show a dialog, and its back button must clear the session token.
        answer("v1/detailExchangeShift", "{}", 401)
        open(DetailTukarShiftActivity::class.java)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btKembali))
        assertEquals(null, session.token)
    }
}
