/*
 * Drives the leave-detail screen against canned server replies. Each test signs in, sets the
 * replies, opens the screen with a permission id extra, and settles so the detail load finishes
 * before any view is read. The first test follows the cancel path through the reason dialog to the
 * cancel request. The second checks that the cancel button is hidden when the reply's cancel flag
 * is false.
 */
package com.valrito.lite.cuti

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DetailCutiActivityTest : ServerTest() {

    /**
     * Only the cancel flag differs between the tests. The empty attachment fields are what the
     * first test expects to hide the attachment row, and the two entries in dates are what the
     * date list counts.
     */
    private fun detail(cancelButton: Boolean) = """{"status":true,"messages":["Waiting for approval"],"data":{
        "permission_number":"LV-0031","permission_date_request":"01 Dec 2026","permission_status":1,"permission_reason":"Holiday",
        "date_range":"21 Dec 2026 - 23 Dec 2026","employee":{"name":"Budi Santoso","unit":"IT","photo":"L"},
        "dates":[{"date":"21 Dec 2026","status":1,"time_start":""},{"date":"22 Dec 2026","status":1,"time_start":""}],
        "information_status":[{"emp_name":"Budi Santoso","status":1,"permission_note":"Holiday","status_datetime":"01 Dec 2026 09:00"}],
        "cancel_button":$cancelButton,"cancel_note":"","attachment":{"name":"","ori_name":"","url":""}}}"""

    /**
     * The id goes in as a string extra and comes back as the permission_id query of the detail
     * request.
     */
    private fun open() = Robolectric.buildActivity(DetailCutiActivity::class.java,
        Intent(context, DetailCutiActivity::class.java).putExtra("permissionId", "31")).setup().get()

    @Test
    fun detailShowsTheRequestAndCancelsItWithAReason() {
        signIn()
        answer("v1/leaveDetail", detail(true))
        answer("v1/cancelLeave", """{"status":true,"messages":["Your leave request has been canceled"],"data":null}""")
        val activity = open()
        settle()

        assertEquals("31", request("v1/leaveDetail").query()["permission_id"])
        assertEquals("LV-0031", activity.findViewById<TextView>(R.id.tvNumber).text.toString())
        // A permission_status of 1 is shown as the submitted string, not as the raw number.
        assertEquals(activity.getString(R.string.submitted), activity.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals("21 Dec 2026 - 23 Dec 2026", activity.findViewById<TextView>(R.id.tvTgl).text.toString())
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rvTglCuti).adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lampiranLay).visibility)

        laterClick(activity.findViewById(R.id.btPembatalan))
        val dialog = ShadowDialog.getLatestDialog()
        // The confirm button stays disabled until a reason is typed, so the text must be set
        // before the click.
        assertFalse(dialog.findViewById<Button>(R.id.btCancel).isEnabled)
        dialog.findViewById<EditText>(R.id.etAlasan).setText("Plans changed")
        laterClick(dialog.findViewById(R.id.btCancel))
        settle()

        // The cancel request is form-encoded, so form() decodes its body into exactly these two
        // fields.
        assertEquals(mapOf("permission_id" to "31", "status_note" to "Plans changed"), request("v1/cancelLeave").form())
        assertEquals("Your leave request has been canceled",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvInfo).text.toString())
    }

    @Test
    fun cancellingIsOfferedOnlyWhenTheServerAllowsIt() {
        signIn()
        answer("v1/leaveDetail", detail(false))
        val activity = open()
        settle()

        assertEquals(View.GONE, activity.findViewById<View>(R.id.btPembatalan).visibility)
    }
}
