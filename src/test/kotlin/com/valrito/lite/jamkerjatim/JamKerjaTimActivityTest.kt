/*
 * Checks the team working-hours screen. The filter dates saved in the session go to
 * v1/listShiftSpv as query parameters, and the returned url loads in the WebView. An employee
 * chosen on the filter screen comes back as emp_id on the next request. A refused period shows the
 * server's message in the info dialog.
 */
package com.valrito.lite.jamkerjatim

import android.app.Activity
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class JamKerjaTimActivityTest : ServerTest() {

    /**
     * Reply shared by the listShiftSpv stubs; only data.url is checked against the WebView.
     */
    private val page = """{"status":true,"messages":["Success"],"data":{"url":"http://localhost/files/team/abc.html"}}"""

    @Test
    fun theFiltersDatesAndEmployeesLoadTheTeamsWorkingHoursPage() {
        signIn()
        session.language = "en"
        session.filTeamTglStart = "2026-12-14"
        session.filTeamTglEnd = "2026-12-20"
        answer("v1/listShiftSpv", page)
        val hours = Robolectric.buildActivity(JamKerjaTimActivity::class.java).setup().get()
        settle()
        // The first request carries just the two session dates, and no emp_id until one is chosen.
        assertEquals(mapOf("date_start" to "2026-12-14", "date_end" to "2026-12-20"), request("v1/listShiftSpv").query())
        assertEquals("http://localhost/files/team/abc.html", shadowOf(hours.findViewById<WebView>(R.id.wvJamKerjaTim)).lastLoadedUrl)

        later()
        hours.onOptionsItemSelected(RoboMenuItem(R.id.mFilter))
        // The filter screen is asked for with a result, and its intent is rebuilt into a real
        // FilterJamKerjaTimActivity so the filter can be driven directly.
        val asked = shadowOf(hours).nextStartedActivityForResult
        answer("v1/filterEmployeeSpv", """{"status":true,"messages":["Success"],"data":{"employee":[
            {"emp_id":4,"emp_name":"Budi Santoso"},{"emp_id":5,"emp_name":"Citra Lestari"}]}}""")
        val filter = Robolectric.buildActivity(FilterJamKerjaTimActivity::class.java, asked.intent).setup().get()
        settle()
        // The stored start date shows as day, month name and year once the language is English.
        assertEquals("14 December 2026", filter.findViewById<EditText>(R.id.etTglMulai).text.toString())
        val list = filter.findViewById<RecyclerView>(R.id.rvDaftarKaryawan)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Row 1 holds the second employee of the reply, so ticking it chooses emp_id 5.
        assertEquals("Citra Lestari", list.getChildAt(1).findViewById<CheckBox>(R.id.cbKaryawan).text.toString())
        list.getChildAt(1).findViewById<CheckBox>(R.id.cbKaryawan).performClick()
        laterClick(filter.findViewById(R.id.btApply))
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)

        // Handing RESULT_OK back to the hours screen makes it request again with the same dates
        // plus emp_id 5.
        shadowOf(hours).receiveResult(asked.intent, Activity.RESULT_OK, null)
        settle()
        assertEquals(mapOf("date_start" to "2026-12-14", "date_end" to "2026-12-20", "emp_id" to "5"), request("v1/listShiftSpv").query())
    }

    @Test
    fun aRefusedPeriodShowsTheServersMessage() {
        signIn()
        // A 400 reply with status false still shows its first message in the tvInfo dialog.
        answer("v1/listShiftSpv", """{"status":false,"messages":["Choose a period of at most 31 days"]}""", 400)
        Robolectric.buildActivity(JamKerjaTimActivity::class.java).setup().get()
        settle()
        assertEquals("Choose a period of at most 31 days", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvInfo).text.toString())
    }
}
