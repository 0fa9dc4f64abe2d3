/*
 * Opens the overtime detail screen for request 42 from a stubbed detail reply. It checks the
 * number, status label and both lists, then cancels the request through the reason dialog. Last,
 * it checks the posted form and the success dialog that follows.
 */
package com.valrito.lite.lembur

import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.cuti.form
import com.valrito.lite.cuti.laterClick
import com.valrito.lite.cuti.query
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DetailLemburActivityTest : ServerTest() {

    @Test
    fun detailShowsTheRequestAndCancelsItAsASuccess() {
        signIn()
        answer("v1/overtimeDetail", """{"status":true,"messages":["Waiting for approval"],"data":{"overtime_number":"OT-0042",
            "overtime_date_request":"03 Dec 2026","overtime_status":1,"employee":{"name":"Budi Santoso","unit":"IT","photo":""},
            "dates":[{"date":"04 December 2026","time_start":"18:00:00","time_end":"21:00:00","status":1,"reason":"Release"},
                     {"date":"05 December 2026","time_start":"18:00:00","time_end":"20:00:00","status":1,"reason":"Release"}],
            "information_status":[{"emp_name":"Budi Santoso","status":1,"note":"Release","status_datetime":"03 Dec 2026 17:00"}],
            "is_processed":false,"cancel_button":true,"cancel_note":""}}""")
        answer("v1/cancelOvertime", """{"status":true,"messages":["Your overtime request has been canceled"],"data":null}""")
        val activity = Robolectric.buildActivity(DetailLemburActivity::class.java,
            Intent(context, DetailLemburActivity::class.java).putExtra("overtimeId", "42")).setup().get()
        settle()

        // The overtimeId extra is sent as the overtime_id query parameter of the detail request.
        assertEquals("42", request("v1/overtimeDetail").query()["overtime_id"])
        assertEquals("OT-0042", activity.findViewById<TextView>(R.id.tvNumber).text.toString())
        // overtime_status 1 shows as the submitted label.
        assertEquals(activity.getString(R.string.submitted), activity.findViewById<TextView>(R.id.tvStatus).text.toString())
        // One row per array element: two dates and one status entry.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rvTglLembur).adapter!!.itemCount)
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rvInfoStatus).adapter!!.itemCount)

        // The cancel button opens a dialog that asks for a reason, and that dialog's own button
        // sends it.
        laterClick(activity.findViewById(R.id.btPembatalan))
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etAlasan).setText("Done earlier")
        laterClick(ShadowDialog.getLatestDialog().findViewById(R.id.btCancel))
        settle()

        // The cancel is posted as a form with the id and the typed reason as status_note.
        assertEquals(mapOf("overtime_id" to "42", "status_note" to "Done earlier"), request("v1/cancelOvertime").form())
        val info = ShadowDialog.getLatestDialog()
        assertEquals("Your overtime request has been canceled", info.findViewById<TextView>(R.id.tvInfo).text.toString())
        // A reply with status true shows the ic_approved icon beside the server's message.
        assertEquals(R.drawable.ic_approved, shadowOf(info.findViewById<ImageView>(R.id.ivInfo).drawable).createdFromResId)
    }
}
