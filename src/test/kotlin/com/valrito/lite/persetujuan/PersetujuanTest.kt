/*
 * Tests the approval hub and the three approval detail screens for leave, shift exchange and
 * overtime. open starts a screen with one id extra and waits for its load. decide types the note,
 * presses the process button and confirms the dialog, after which the test reads the posted
 * fields. Each decision is sent as an action code chosen by a switch: once for an exchange, per
 * date for leave, and as action_dates for overtime. The info dialog that follows returns to the
 * hub on the tab for that request type.
 */
package com.valrito.lite.persetujuan

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.valrito.lite.R
import com.valrito.lite.persetujuan.detail.DetailPersetujuanIzinCutiActivity
import com.valrito.lite.persetujuan.detail.DetailPersetujuanLemburActivity
import com.valrito.lite.persetujuan.detail.DetailPersetujuanTukarShiftActivity
import com.valrito.lite.tukarshift.ShiftTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PersetujuanTest : ShiftTest() {

    /**
     * The extra's name differs per screen: permissionId, shiftExchangeId or overtimeId.
     */
    private fun <T : android.app.Activity> open(screen: Class<T>, extra: String, id: String): T {
        val activity = Robolectric.buildActivity(screen, Intent(context, screen).putExtra(extra, id)).setup().get()
        settle()
        return activity
    }

    /** Types the note, opens the confirmation and confirms it. */
    private fun decide(screen: android.app.Activity, note: String) {
        screen.findViewById<EditText>(R.id.etAlasan).setText(note)
        tap(screen.findViewById(R.id.btProses))
        // btProses only opens a confirmation. Nothing is posted until btAksi in that dialog is
        // pressed.
        tap(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btAksi))
        settle()
    }

    @Test
    fun theHubListsLeaveExchangeAndOvertimeRequestsAndOpensEachOne() {
        signIn()
        answer("v1/leaveApprovalList", """{"status":true,"data":{"total_page":1,"list":[{"leave_id":"3","emp_name":"Ani","leave_type":"Annual","request_date":"01 March","photo":"","emp_gender":"P"}]}}""")
        answer("v1/exchangeShiftApprovalList", """{"status":true,"data":{"total_page":1,"exchange_shift_approval":[{"shift_exchange_id":"5","content":"Ani asks to exchange","request_date":"02 March","photo":""}]}}""")
        answer("v1/overtimeApprovalList", """{"status":true,"data":{"total_page":1,"list":[{"overtime_id":"9","emp_name":"Budi","request_date":"03 March","photo":""}]}}""")
        // tabApprove 2 makes the third tab the pager's current item.
        val hub = Robolectric.buildActivity(PersetujuanActivity::class.java, Intent(context, PersetujuanActivity::class.java).putExtra("tabApprove", 2)).setup().get()
        settle()
        assertEquals(3, hub.findViewById<TabLayout>(R.id.tlPersetujuan).tabCount)
        val pager = hub.findViewById<ViewPager>(R.id.vpPersetujuan)
        assertEquals(2, pager.currentItem)
        // Each of the three lists is loaded for page 0 on opening, whichever tab is shown.
        assertEquals(listOf("page=0"), fields(sent("v1/leaveApprovalList")))
        assertEquals(listOf("page=0"), fields(sent("v1/exchangeShiftApprovalList")))
        assertEquals(listOf("page=0"), fields(sent("v1/overtimeApprovalList")))

        // Each pair names a tab's list and the extra its first row passes to the detail screen.
        // The ids 3, 5 and 9 come from the three list replies.
        val opened = listOf(R.id.rvIzinCuti to "permissionId", R.id.rvTukarShift to "shiftExchangeId", R.id.rvLembur to "overtimeId").map { (list, extra) ->
            tap(hub.findViewById<RecyclerView>(list).row(0))
            shadowOf(hub).nextStartedActivity.getStringExtra(extra)
        }
        assertEquals(listOf("3", "5", "9"), opened)
        assertEquals("Ani asks to exchange", hub.findViewById<RecyclerView>(R.id.rvTukarShift).row(0).findViewById<TextView>(R.id.tvContent).text.toString())
    }

    /**
     * With is_processed false the form stays open. The next test flips it to true.
     */
    private val exchange = """{"status":true,"data":{"exchange_number":"EX-5","exchange_status":1,"request_date":"01 March","is_processed":false,
        "information_status":[],"requestor":{"emp_name":"Ani","reason":"Family event","shift_name":"Morning"},"subtituted":{"emp_name":"Budi","shift_name":"Night"}}}"""

    @Test
    fun anExchangeIsApprovedOrRejectedWithANoteAndLeadsBackToItsTab() {
        signIn()
        answer("v1/detailExchangeShift", exchange)
        answer("v1/submitExchangeShiftApproval", """{"status":true,"messages":["The shift exchange request has been approved"]}""")
        val screen = open(DetailPersetujuanTukarShiftActivity::class.java, "shiftExchangeId", "5")
        assertEquals("Budi", screen.findViewById<TextView>(R.id.tvNamaPengganti).text.toString())
        decide(screen, "OK for me")
        // With the switch left on, the exchange is approved and sent as action 3.
        assertEquals(setOf("shift_exchange_id=5", "status_note=OK for me", "action=3"), fields(sent("v1/submitExchangeShiftApproval")).toSet())
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btInfo))
        val back = shadowOf(screen).nextStartedActivity
        assertEquals(PersetujuanActivity::class.java.name, back.component!!.className)
        // Closing the info dialog returns to the hub on tab 1.
        assertEquals(1, back.getIntExtra("tabApprove", 0))

        // Turning the switch off rejects the exchange, sent as action 2. The same screen is
        // decided a second time without being reopened.
        screen.findViewById<CompoundButton>(R.id.swAction).isChecked = false
        decide(screen, "Short staffed")
        assertTrue(fields(sent("v1/submitExchangeShiftApproval")).contains("action=2"))
    }

    @Test
    fun aProcessedExchangeIsNotShownAgain() {
        signIn()
        answer("v1/detailExchangeShift", exchange.replace("\"is_processed\":false", "\"is_processed\":true"))
        val screen = open(DetailPersetujuanTukarShiftActivity::class.java, "shiftExchangeId", "5")
        // A processed exchange hides the whole main layout and shows only the processed notice.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.mainLay).visibility)
        assertEquals(screen.getString(R.string.exchange_approve_processed),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvInfo).text.toString())
    }

    /**
     * date_range is filled only when dates is the empty list. Otherwise it is left empty and the
     * per-date list holds the days.
     */
    private fun leave(dates: String, attachment: String) = """{"status":true,"data":{"permission_number":"LV-3","permission_status":1,
        "permission_date_request":"01 March","permission_reason":"Sick","date_range":"${if (dates == "[]") "10 - 11 March 2099" else ""}",
        "dates":$dates,"information_status":[],"is_processed":false,"employee":{"name":"Ani","unit":"Front office","photo":"P"},
        "attachment":$attachment}}"""

    @Test
    fun leaveIsDecidedPerDate() {
        signIn()
        answer("v1/leaveDetail", leave("""[{"date":"10 March 2099","status":1},{"date":"11 March 2099","status":1}]""",
            """{"ori_name":"note.jpg","url":"http://127.0.0.1:1/note.jpg"}"""))
        answer("v1/submitLeaveApproval", """{"status":true,"messages":["Leave approved"]}""")
        session.language = "en"
        val screen = open(DetailPersetujuanIzinCutiActivity::class.java, "permissionId", "3")
        // The leave detail is fetched with permission_id as a form field.
        assertEquals(listOf("permission_id=3"), fields(sent("v1/leaveDetail")))
        assertEquals("LV-3", screen.findViewById<TextView>(R.id.tvNumber).text.toString())

        val days = screen.findViewById<RecyclerView>(R.id.rvTglCutiApprov)
        // Only the second date is switched off. The first keeps its default.
        days.row(1).findViewById<CompoundButton>(R.id.swAction).isChecked = false
        decide(screen, "One day only")
        // Dates are sent as yyyy-MM-dd, each paired by position with its action: 10 March approved
        // as 3, 11 March rejected as 2.
        assertEquals(listOf("dates=2099-03-10", "dates=2099-03-11", "action_date=3", "action_date=2"),
            fields(sent("v1/submitLeaveApproval")).filter { it.startsWith("dates") || it.startsWith("action_date") })
    }

    @Test
    fun overtimeIsDecidedForAllDatesAtOnce() {
        signIn()
        answer("v1/overtimeDetail", """{"status":true,"data":{"overtime_number":"OT-9","overtime_status":1,"overtime_date_request":"01 March",
            "is_processed":false,"employee":{"name":"Budi","unit":"Kitchen"},"information_status":[],
            "dates":[{"date":"12 March 2099","time_start":"17:00","time_end":"19:00","status":1,"reason":"Stock count"}]}}""")
        answer("v1/submitOvertimeApproval", """{"status":true,"messages":["Overtime approved"]}""")
        session.language = "en"
        val screen = open(DetailPersetujuanLemburActivity::class.java, "overtimeId", "9")
        assertEquals(listOf("overtime_id=9"), fields(sent("v1/overtimeDetail")))
        assertEquals("Stock count", screen.findViewById<RecyclerView>(R.id.rvTglLemburApprove).row(0).findViewById<TextView>(R.id.tvKeterangan).text.toString())

        decide(screen, "Approved")
        val sentFields = fields(sent("v1/submitOvertimeApproval"))
        // With the switch untouched, the overtime's single date is sent with action_dates 2. By
        // contrast, an approved exchange or leave date is sent as 3.
        assertTrue(sentFields.containsAll(listOf("overtime_id=9", "status_note=Approved", "dates=2099-03-12", "action_dates=2")))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btInfo))
        // The info dialog returns to the hub on tab 2.
        assertEquals(2, shadowOf(screen).nextStartedActivity.getIntExtra("tabApprove", 0))
    }
}
