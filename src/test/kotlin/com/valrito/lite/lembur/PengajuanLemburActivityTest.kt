/*
 * Drives the overtime request form through Robolectric and checks both what the form shows and the
 * multipart fields it posts. The open helper signs in, sets English, gives answer the profile and
 * submit replies and starts the activity, either empty or for a saved request. The entry helper
 * fills one date, a start and end hour and a reason. An entry added with btTambah goes to the list
 * while the next one stays in the form, and each test checks how the listed entries and the form
 * entry are merged when the request is sent with Submit or Save.
 */
package com.valrito.lite.lembur

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.cuti.later
import com.valrito.lite.cuti.laterClick
import com.valrito.lite.cuti.parts
import com.valrito.lite.cuti.query
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PengajuanLemburActivityTest : ServerTest() {

    /**
     * When overtimeId is given, the activity is started for that saved request, so the caller must
     * first give answer a v1/getOvertime reply. Without it the form starts empty and posts an
     * empty overtime_id.
     */
    private fun open(overtimeId: String? = null): PengajuanLemburActivity {
        signIn()
        session.language = "en"
        answer("v1/profile", """{"status":true,"messages":["OK"],"data":{"emp_name":"Budi Santoso","emp_unit":"IT"}}""")
        answer("v1/submitOvertime", """{"status":true,"messages":["Your overtime request has been submitted"],"data":null}""")
        val intent = Intent(context, PengajuanLemburActivity::class.java)
        if (overtimeId != null) intent.putExtra("overtimeId", overtimeId)
        val activity = Robolectric.buildActivity(PengajuanLemburActivity::class.java, intent).setup().get()
        settle(); later(); settle(); later()
        return activity
    }

    /** Picks hour:minute in the time dialog that a click on field opens. */
    private fun PengajuanLemburActivity.pickTime(field: Int, hour: Int, minute: Int) {
        laterClick(findViewById(field))
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        // updateTime sets the picker before OK is pressed, so the dialog's listener receives these
        // values just as if they had been picked by hand.
        dialog.updateTime(hour, minute)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        later()
    }

    /**
     * Only whole hours are picked, with minute 0. The date goes to onDateSelect as yyyy-MM-dd
     * under the key "tanggalOvertime", and the form shows it as dd/MM/yyyy.
     */
    private fun PengajuanLemburActivity.entry(date: String, start: Int, end: Int, reason: String) {
        onDateSelect("tanggalOvertime", date)
        pickTime(R.id.etWaktuMulai, start, 0)
        pickTime(R.id.etWaktuSelesai, end, 0)
        findViewById<EditText>(R.id.etKeterangan).setText(reason)
    }

    @Test
    fun entriesAreListedAndSubmittedTogether() {
        val activity = open()
        activity.entry("2026-12-10", 18, 21, "Release")
        laterClick(activity.findViewById(R.id.btTambah))
        activity.entry("2026-12-11", 22, 1, "Migration")

        // The end hour 1 is earlier than the start hour 22, so the end is put on the next day: the
        // range is 11/12/2026 22:00:00 to 12/12/2026 01:00:00.
        assertEquals("11/12/2026 22:00:00", activity.findViewById<EditText>(R.id.etWaktuMulai).text.toString())
        assertEquals("12/12/2026 01:00:00", activity.findViewById<EditText>(R.id.etWaktuSelesai).text.toString())
        // Only the first entry is listed, yet the posted fields below hold both entries, so the
        // entry still in the form is sent along with the list.
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rvMultipleLembur).adapter!!.itemCount)
        laterClick(activity.findViewById(R.id.btSubmit))
        settle()

        val parts = request("v1/submitOvertime").parts()
        // Listed entries come first and the form entry last, so 2026-12-10 precedes 2026-12-11.
        // Times are sent as HH:mm with no date, so the next-day end goes as plain 01:00.
        assertEquals(listOf("2026-12-10", "2026-12-11"), parts["dates"])
        assertEquals(listOf("18:00", "22:00"), parts["time_starts"])
        assertEquals(listOf("21:00", "01:00"), parts["time_ends"])
        assertEquals(listOf("Release", "Migration"), parts["reasons"])
        // Submit posts send_type 1, and a new request posts an empty overtime_id. Save in the edit
        // test below posts send_type 0 instead.
        assertEquals(listOf("1"), parts["send_type"])
        assertEquals(listOf(""), parts["overtime_id"])
    }

    @Test
    fun deletingTheLastListedEntryDisablesSaveAndSubmit() {
        val activity = open()
        activity.entry("2026-12-10", 18, 21, "Release")
        laterClick(activity.findViewById(R.id.btTambah))
        assertTrue(activity.findViewById<Button>(R.id.btSimpan).isEnabled)
        val list = activity.findViewById<RecyclerView>(R.id.rvMultipleLembur)
        // A RecyclerView has no child rows until it is measured and laid out, so this pass is
        // needed before getChildAt(0) can return the row.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)

        // The row's delete button only opens a confirmation dialog. The entry is removed once
        // btAksi in that dialog is pressed.
        laterClick(list.getChildAt(0).findViewById(R.id.btHapus))
        laterClick(ShadowDialog.getLatestDialog().findViewById(R.id.btAksi))

        assertEquals(0, list.adapter!!.itemCount)
        assertFalse(activity.findViewById<Button>(R.id.btSimpan).isEnabled)
        assertFalse(activity.findViewById<Button>(R.id.btSubmit).isEnabled)
    }

    @Test
    fun savedRequestIsEditedWithItsEntries() {
        // The saved request has two dates. The asserts below show the first date put in the form
        // and the second in the list.
        answer("v1/getOvertime", """{"status":true,"messages":["OK"],"data":{"overtime_number":"OT-0041","overtime_status":0,"dates":[
            {"date":"02 December 2026","time_start":"18:00:00","time_end":"20:00:00","reason":"Release","status":0},
            {"date":"03 December 2026","time_start":"19:00:00","time_end":"21:00:00","reason":"Support","status":0}]}}""")
        val activity = open("41")

        // The id from the intent extra is sent as the overtime_id query parameter of the load.
        assertEquals("41", request("v1/getOvertime").query()["overtime_id"])
        assertEquals("02/12/2026", activity.findViewById<EditText>(R.id.etTanggalOvertime).text.toString())
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rvMultipleLembur).adapter!!.itemCount)
        laterClick(activity.findViewById(R.id.btSimpan))
        settle()

        val parts = request("v1/submitOvertime").parts()
        assertEquals(listOf("41"), parts["overtime_id"])
        assertEquals(listOf("0"), parts["send_type"])
        // The same merge order applies as for a new request: the listed 03 December goes before
        // the form's 02 December. Both long date texts are sent as yyyy-MM-dd.
        assertEquals(listOf("2026-12-03", "2026-12-02"), parts["dates"])
        assertEquals(listOf("19:00", "18:00"), parts["time_starts"])
    }
}
