/*
 * Covers the notification timeline and the plain notice screen. The timeline loads page 0, groups
 * notices by day with a header flag on each group's first item, and on a tap posts the read update
 * before opening the screen named by the notice's redirect. The plain notice screen shows the
 * title and content it receives as extras, and finishes on back.
 */
package com.valrito.lite.notifikasi

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.cuti.DetailCutiActivity
import com.valrito.lite.direktori.row
import com.valrito.lite.start.find
import com.valrito.lite.start.open
import com.valrito.lite.start.started
import com.valrito.lite.start.tap
import com.valrito.lite.start.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class NotifikasiTest : ServerTest() {

    @Test
    fun theTimelineListsTheNoticesAndATapMarksItReadAndOpensIt() {
        signIn()
        // The first notice is unread, of type leave, with redirect leave_detail and data id 77.
        // The second is already read.
        answer("v1/timeline", """{"status":true,"data":{"is_unread":1,"total_page":1,"notification":[
            {"notification_id":"5","notification_title":"Leave approved","notification_content":"3 days","notification_date":"10:00",
             "notification_type":"leave","notification_redirect":"leave_detail","notification_data_id":"77","notification_is_read":0},
            {"notification_id":"6","notification_title":"Hello","notification_content":"World","notification_date":"09:00",
             "notification_type":"info","notification_redirect":"other","notification_is_read":1}]}}""")
        answer("v1/updateNotificationRead", """{"status":true}""")
        val screen = open(NotifikasiActivity::class.java)
        settle()
        assertEquals("page=0", request("v1/timeline").body.readUtf8())
        val list = screen.findViewById<RecyclerView>(R.id.rvNotifikasi)
        assertEquals(2, list.adapter!!.itemCount)
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView)
        // Only the tapped notice's id is posted to the read update.
        assertEquals("notification_id=5", request("v1/updateNotificationRead").body.readUtf8())
        settle()
        val next = screen.started()!!
        assertEquals(DetailCutiActivity::class.java.name, next.component!!.className)
        // The notification_data_id 77 is passed on as the permissionId extra of the leave detail.
        assertEquals("77", next.getStringExtra("permissionId"))
    }

    @Test
    fun theFirstNoticeOfEachDayCarriesTheDayHeader() {
        signIn()
        // Two time-only dates and two dated 01/01/2020 make two day groups, so the header flags
        // read true, false, true, false.
        answer("v1/timeline", """{"status":true,"data":{"total_page":1,"notification":[
            {"notification_id":"1","notification_date":"10:00"},{"notification_id":"2","notification_date":"09:00"},
            {"notification_id":"3","notification_date":"01/01/2020"},{"notification_id":"4","notification_date":"01/01/2020"}]}}""")
        val screen = open(NotifikasiActivity::class.java)
        settle()
        @Suppress("UNCHECKED_CAST")
        val items = (screen.findViewById<RecyclerView>(R.id.rvNotifikasi).adapter as com.valrito.lite.todo.adapter.TimelineAdapter).list
        assertEquals(listOf(true, false, true, false), items.map { it.isTitle })
    }

    @Test
    fun aNoticeFromAYearAgoIsHeadedWithItsOwnDateNotThisWeek() {
        signIn()
        // A date one year back is used, so that no relative heading such as this week can apply.
        val yearAgo = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }.time
        answer("v1/timeline", """{"status":true,"data":{"total_page":1,"notification":[{"notification_id":"1","notification_title":"Hello",
            "notification_content":"World","notification_date":"${SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(yearAgo)}","notification_type":"info"}]}}""")
        val screen = open(NotifikasiActivity::class.java)
        settle()
        val header = screen.findViewById<RecyclerView>(R.id.rvNotifikasi).row(0).find<TextView>(R.id.tvTitleTimeLine)
        // The header shows that same day as dd MMMM yyyy.
        assertEquals(SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(yearAgo), header.text.toString())
    }

    @Test
    fun aPlainNoticeShowsItsTitleAndText() {
        val screen = open(DetailDefaultActivity::class.java, Intent(context, DetailDefaultActivity::class.java)
            .putExtra("notificationTitle", "Hello").putExtra("notificationContent", "World"))
        assertEquals("Hello", screen.text(R.id.tvToolbarTitle))
        assertEquals("World", screen.text(R.id.tvContent))
        // Pressing back finishes the plain notice screen.
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
