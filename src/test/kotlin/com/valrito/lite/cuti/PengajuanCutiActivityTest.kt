/*
 * Exercises the leave request form for new and saved requests. open() signs in and sets replies
 * for profile, leave types, quota and submit. It then builds the form and alternates settling with
 * one-second waits, so the loads finish and the click guards take the next tap. The chosen leave
 * type decides the form's shape: a range type shows start and end fields and the quota, while a
 * part-day, non-range type shows a multi-date field and hour pickers. Each submit is read back
 * with parts(), since the form posts multipart.
 */
package com.valrito.lite.cuti

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import java.util.GregorianCalendar
import com.valrito.lite.utils.DatePickerFragment
import android.app.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class PengajuanCutiActivityTest : ServerTest() {

    /**
     * Type 1 is a quota-reducing range type with a twelve-day cap and no backdating. Type 2 allows
     * backdating and needs an attachment. Type 3 is a part-day, single-date type capped at two
     * dates. Spinner positions 0, 1 and 2 follow this order.
     */
    private val types = """{"status":true,"messages":["OK"],"data":{"list":[
        {"perstype_id":1,"perstype_name":"Annual Leave","is_range":1,"is_quota_reduce":1,"is_allow_backdate":0,"max_date":12,"is_need_attachment":0,"is_fullday":1},
        {"perstype_id":2,"perstype_name":"Sick Leave","is_range":1,"is_quota_reduce":0,"is_allow_backdate":1,"max_date":14,"is_need_attachment":1,"is_fullday":1},
        {"perstype_id":3,"perstype_name":"Personal Permission","is_range":0,"is_quota_reduce":0,"is_allow_backdate":0,"max_date":2,"is_need_attachment":0,"is_fullday":0}]}}"""

    private fun open(permissionId: String? = null): PengajuanCutiActivity {
        signIn()
        // English is set so the saved request's start date is written with an English month name,
        // which the edit test compares.
        session.language = "en"
        answer("v1/profile", """{"status":true,"messages":["OK"],"data":{"emp_name":"Budi Santoso","emp_unit":"IT"}}""")
        answer("v1/leaveType", types)
        answer("v1/leaveQuota", """{"status":true,"messages":["OK"],"data":{"list":[{"available":7,"quota":12,"taken":5,"start":"01 Jan 2026","end":"31 Dec 2026","expired":"31 Mar 2027"}]}}""")
        answer("v1/submitLeave", """{"status":true,"messages":["Your leave request has been submitted"],"data":null}""")
        val intent = Intent(context, PengajuanCutiActivity::class.java)
        if (permissionId != null) intent.putExtra("permissionId", permissionId)
        val activity = Robolectric.buildActivity(PengajuanCutiActivity::class.java, intent).setup().get()
        // Each settle lets pending replies reach the screen. Each later lets the guard reset so
        // the next tap or selection is taken.
        settle(); later(); settle(); later()
        return activity
    }

    /**
     * Waiting after the selection lets the spinner's listener reshape the form before the test
     * reads any layout.
     */
    private fun PengajuanCutiActivity.choose(position: Int) {
        findViewById<Spinner>(R.id.spinTypeLeave).setSelection(position)
        later()
    }

    private fun PengajuanCutiActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun rangeLeaveIsSubmittedWithItsDatesAndShowsTheQuota() {
        val activity = open()

        assertEquals("Budi Santoso", activity.findViewById<TextView>(R.id.tvNamaPegawai).text.toString())
        assertTrue(activity.visible(R.id.tglRangeLay))
        assertFalse(activity.visible(R.id.tglTimeLay))
        assertTrue(activity.visible(R.id.jatahCutiLay))
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rvJatahCuti).adapter!!.itemCount)
        // Dates go straight into the screen's date callback with a picker tag and an ISO date,
        // skipping the dialog. They come back unchanged as date_start and date_end.
        activity.onDateSelect("rentangMulai", "2026-12-21")
        activity.onDateSelect("rentangSelesai", "2026-12-23")
        // Both dates alone are not enough: submit stays disabled until a reason is entered.
        assertFalse(activity.findViewById<Button>(R.id.btSubmit).isEnabled)
        activity.findViewById<EditText>(R.id.etAlasan).setText("Holiday")
        laterClick(activity.findViewById(R.id.btSubmit))
        settle()

        val parts = request("v1/submitLeave").parts()
        assertEquals(listOf("1"), parts["perstype_id"])
        assertEquals(listOf("2026-12-21"), parts["date_start"])
        assertEquals(listOf("2026-12-23"), parts["date_end"])
        // send_type is 1 for the range form, and 2 for the multi-date form in the next test.
        assertEquals(listOf("1"), parts["send_type"])
        assertEquals(listOf("Holiday"), parts["reason"])
        // No attachment part is sent for a type that does not need one, and no permission_id part
        // is sent for a new request.
        assertNull(parts["attachment"])
        assertNull(parts["permission_id"])
        assertEquals("Your leave request has been submitted", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMsg).text.toString())
    }

    @Test
    fun singleDateTypeTakesDistinctDatesUpToItsMaximumAndHours() {
        val activity = open()
        activity.choose(2)

        assertFalse(activity.visible(R.id.tglRangeLay))
        assertTrue(activity.visible(R.id.tglMultiLay))
        assertTrue(activity.visible(R.id.tglTimeLay))
        assertFalse(activity.visible(R.id.jatahCutiLay))
        activity.onDateSelect("multi", "2026-12-21")
        // Picking the same date twice keeps it once and shows the already-chosen message instead.
        activity.onDateSelect("multi", "2026-12-21")
        assertEquals(activity.getString(R.string.date_already), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvInfo).text.toString())
        activity.onDateSelect("multi", "2026-12-22")
        // Once both allowed dates are taken, tapping the field shows the limit message followed by
        // the type's max_date, here 2.
        laterClick(activity.findViewById(R.id.etTglMulti))
        assertEquals(activity.getString(R.string.use_max_info) + " 2", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvInfo).text.toString())
        PengajuanCutiActivity.TimeStartCallback(activity).onTimeSelected(8, 0)
        // The save button waits for both the start hour and the end hour.
        assertFalse(activity.findViewById<Button>(R.id.btSimpan).isEnabled)
        PengajuanCutiActivity.TimeEndCallback(activity).onTimeSelected(12, 30)
        laterClick(activity.findViewById(R.id.btSimpan))
        settle()

        val parts = request("v1/submitLeave").parts()
        assertEquals(listOf("3"), parts["perstype_id"])
        // parts() groups the repeated dates parts into one list, kept in the order the dates were
        // picked.
        assertEquals(listOf("2026-12-21", "2026-12-22"), parts["dates"])
        assertEquals(listOf("08:00"), parts["time_start"])
        assertEquals(listOf("12:30"), parts["time_end"])
        assertEquals(listOf("2"), parts["send_type"])
        assertNull(parts["date_start"])
    }

    @Test
    fun datePickersKeepBackdatingAndTheRangeLengthWithinTheType() {
        val activity = open()
        laterClick(activity.findViewById(R.id.etTglRentangMulai))
        val start = (activity.supportFragmentManager.fragments.last() as DatePickerFragment).dialog as DatePickerDialog
        // For a type without backdating, the start picker's minimum is the current moment, checked
        // with a minute of slack.
        assertTrue(System.currentTimeMillis() - start.datePicker.minDate < 60_000)
        activity.onDateSelect("rentangMulai", "2026-12-21")
        laterClick(activity.findViewById(R.id.etTglRentangSelesai))
        val end = (activity.supportFragmentManager.fragments.last() as DatePickerFragment).dialog as DatePickerDialog
        // The twelve-day cap counts the start day, so the end picker's maximum lies eleven days
        // after the chosen start.
        assertEquals(GregorianCalendar(2027, 0, 1).timeInMillis, end.datePicker.maxDate)

        activity.choose(1)
        laterClick(activity.findViewById(R.id.etTglRentangMulai))
        val backdated = (activity.supportFragmentManager.fragments.last() as DatePickerFragment).dialog as DatePickerDialog
        // Switching to the backdating type moves the start minimum far into the past.
        assertTrue(backdated.datePicker.minDate < GregorianCalendar(2000, 0, 1).timeInMillis)
    }

    /** Opens a saved request: its data comes after the form has set itself up for the types, as on a device. */
    private fun edit(type: Int): PengajuanCutiActivity {
        // The type id is the parameter, so one reply serves both a range type and the type that
        // needs an attachment.
        answer("v1/getLeave", """{"status":true,"messages":["OK"],"data":{"permission_id":"31","perstype_id":$type,"date_start":"2026-12-21","date_end":"2026-12-22",
            "dates":["2026-12-21","2026-12-22"],"reason":"Flu","attachment":{"name":"","ori_name":"","url":""}}}""")
        // The latch holds the getLeave reply on the server's thread until open() has returned.
        // This way the types are loaded and the form is set up before the saved data arrives.
        val typesFirst = CountDownLatch(1)
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.path!!.contains("getLeave")) typesFirst.await()
                // Every other path, and getLeave once released, falls through to the usual
                // answering dispatcher.
                return answering.dispatch(request)
            }
        })
        val activity = open("31")
        typesFirst.countDown()
        settle(); later()
        return activity
    }

    @Test
    fun savedRequestIsEditedAndResubmittedUnderItsId() {
        val activity = edit(1)

        // The saved request is loaded with its id as the only query parameter.
        assertEquals(mapOf("permission_id" to "31"), request("v1/getLeave").query())
        assertEquals("21 December 2026", activity.findViewById<EditText>(R.id.etTglRentangMulai).text.toString())
        assertEquals("Flu", activity.findViewById<EditText>(R.id.etAlasan).text.toString())
        laterClick(activity.findViewById(R.id.btSubmit))
        settle()

        val parts = request("v1/submitLeave").parts()
        // Resubmitting carries the saved id as permission_id, which a new request leaves out.
        assertEquals(listOf("31"), parts["permission_id"])
        assertEquals(listOf("2026-12-21"), parts["date_start"])
        assertEquals(listOf("Flu"), parts["reason"])
    }

    @Test
    fun savedRequestWithoutTheAttachmentItsTypeNeedsCannotBeSent() {
        val activity = edit(2)

        assertEquals(1, activity.findViewById<Spinner>(R.id.spinTypeLeave).selectedItemPosition)
        assertEquals("Flu", activity.findViewById<EditText>(R.id.etAlasan).text.toString())
        // The reason still loads, but the empty attachment of a type that needs one keeps submit
        // disabled.
        assertFalse(activity.findViewById<Button>(R.id.btSubmit).isEnabled)
    }
}
