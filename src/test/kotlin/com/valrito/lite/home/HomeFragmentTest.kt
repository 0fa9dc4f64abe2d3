/*
 * Hosts HomeFragment in a bare activity with every home endpoint stubbed, then checks that the
 * header, greetings, timeline and highlighted content come from those replies. It also checks that
 * taps open the right screens or send the right requests. home() is the shared setup: it signs in,
 * queues replies for home, greeting, timeline, categories and content, attaches the fragment and
 * settles so every reply has arrived before views are read. Highlighted content shows in a dialog,
 * so those tests reach it through ShadowDialog. An expired session is checked on its own, with
 * v1/home answering 401.
 */
package com.valrito.lite.home

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.about.AboutActivity
import com.valrito.lite.content.ContentActivity
import com.valrito.lite.content.ContentDetailActivity
import com.valrito.lite.cuti.LeaveActivity
import com.valrito.lite.direktori.DirectoryActivity
import com.valrito.lite.hr.HRActivity
import com.valrito.lite.network.NetworkConfig
import com.valrito.lite.notifikasi.DetailDefaultActivity
import com.valrito.lite.notifikasi.NotifikasiActivity
import com.valrito.lite.presensi.PresensiActivity
import com.valrito.lite.profile.ProfileActivity
import com.valrito.lite.regulasi.RegulasiActivity
import com.valrito.lite.search.SearchActivity
import com.valrito.lite.start.started
import com.valrito.lite.start.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest : ServerTest() {

    private fun home(): HomeFragment {
        signIn()
        answer("v1/home", """{"status":true,"data":{"company_name":"Acme","emp_name":"Rina","emp_gender":"P","photo":""}}""")
        answer("v1/greeting", """{"status":true,"data":{"greeting":[{"emp_id":"7","type":"BIRTHDAY","name":"Budi","emp_date":"01 January 2000"}]}}""")
        answer("v1/timeline", """{"status":true,"data":{"total_page":1,"notification":[{"notification_id":"5","notification_title":"Hello",
            "notification_content":"World","notification_date":"10:00","notification_type":"info","notification_redirect":"other"}]}}""")
        answer("v1/contentCategory", """{"status":true,"data":{"categories":[{"category_id":1,"category":"Announcement"}]}}""")
        // Only a highlighted item is returned, and that list fills the dialog's pager.
        answer("v1/content", """{"status":true,"data":{"contents":[],"highlight_contents":[{"content_id":9,"content_title":"Big news","content_category":"Announcement"}]}}""")
        val home = host(HomeFragment())
        settle()
        return home
    }

    /**
     * Looks up a RecyclerView by id in the hosted fragment's view; the fragment must already be
     * attached.
     */
    private fun HomeFragment.list(id: Int) = requireView().findViewById<RecyclerView>(id)

    @Test
    fun headerGreetingsTimelineAndHighlightComeFromTheServer() {
        val home = home()
        assertEquals("Acme", home.requireView().findViewById<TextView>(R.id.tvNamePt).text.toString())
        // The employee name from v1/home is also stored in the session, not only shown.
        assertEquals("Rina", session.empName)
        assertEquals("Rina", home.requireView().findViewById<TextView>(R.id.tvNama).text.toString())
        assertEquals(1, home.list(R.id.rvGreeting).adapter!!.itemCount)
        assertEquals(1, home.list(R.id.rvTimeline).adapter!!.itemCount)
        // The content request carries the first category's id, 1, as a query parameter.
        assertTrue(request("v1/content?").path!!.contains("category_id=1"))
        assertEquals(1, ShadowDialog.getLatestDialog().findViewById<ViewPager>(R.id.vpContentHigh).adapter!!.count)
    }

    @Test
    fun aGreetingSendsTheMessageToThePerson() {
        val home = home()
        answer("api/sendBirthday", """{"success":true,"message":"sent"}""")
        // Tapping the greeting opens a dialog whose prefilled message ends with the person's name
        // from the reply.
        tap(home.list(R.id.rvGreeting).findViewHolderForAdapterPosition(0)!!.itemView)
        val dialog = ShadowDialog.getLatestDialog()
        val message = dialog.findViewById<EditText>(R.id.etPesan).text.toString()
        assertTrue(message.endsWith(" Budi!"))
        tap(dialog.findViewById(R.id.btSend))
        // Decoded so the message compares as typed. The form holds the jwt_client token, the
        // dialog text, and the greeting's emp_id 7 as to_user_id.
        val body = URLDecoder.decode(request("api/sendBirthday").body.readUtf8(), "UTF-8")
        assertEquals("jwt_client=test-token&message=$message&to_user_id=7", body)
    }

    @Test
    fun theSendAnswersResultReachesTheApp() {
        signIn()
        answer("api/sendBirthday", """{"success":true,"message":"sent","result":{"notification_id":12}}""")
        // Calls the API interface directly with a full URL built from the api.base.url system
        // property. blockingFirst waits for the reply, so the result object can be checked as it
        // prints back to JSON.
        val sent = NetworkConfig.getAPIService(context)!!.sendBirthday(System.getProperty("api.base.url") + "api/sendBirthday",
            hashMapOf("to_user_id" to 7, "message" to "Happy birthday, Budi!")).blockingFirst()
        assertEquals("""{"notification_id":12}""", sent.result.toString())
    }

    @Test
    fun aTimelineItemOpensItsScreenAndIsMarkedRead() {
        val home = home()
        answer("v1/updateNotificationRead", """{"status":true}""")
        // Tapping the timeline item with redirect other opens DetailDefaultActivity with its
        // title, and posts its notification_id, 5, to mark it read.
        tap(home.list(R.id.rvTimeline).findViewHolderForAdapterPosition(0)!!.itemView)
        val next = home.requireActivity().started()!!
        assertEquals(DetailDefaultActivity::class.java.name, next.component!!.className)
        assertEquals("Hello", next.getStringExtra("notificationTitle"))
        assertEquals("notification_id=5", request("v1/updateNotificationRead").body.readUtf8())
    }

    @Test
    fun aHighlightOpensTheContentUnderItsCategory() {
        val home = home()
        val dialog = ShadowDialog.getLatestDialog()
        // Tapping the first pager page opens the content detail with content id 9 and the category
        // name, and it must also close the dialog.
        tap(dialog.findViewById<ViewPager>(R.id.vpContentHigh).getChildAt(0))
        val next = home.requireActivity().started()!!
        assertEquals(ContentDetailActivity::class.java.name, next.component!!.className)
        assertEquals(9, next.getIntExtra("contentId", 0))
        assertEquals("Announcement", next.getStringExtra("title"))
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun theMenuEntriesOpenTheirScreens() {
        val home = home()
        val screens = listOf(R.id.llPresence to PresensiActivity::class.java, R.id.llLeave to LeaveActivity::class.java,
            R.id.tvLainnya to NotifikasiActivity::class.java, R.id.llAbout to AboutActivity::class.java,
            R.id.llDirectory to DirectoryActivity::class.java, R.id.llNews to ContentActivity::class.java,
            R.id.ivSearch to SearchActivity::class.java, R.id.ivKaryawan to ProfileActivity::class.java)
        // Each tap is checked before the next, so the launched intent read belongs to that tap.
        for ((id, screen) in screens) {
            tap(home.requireView().findViewById(id))
            assertEquals(screen.name, home.requireActivity().started()!!.component!!.className)
        }
    }

    @Test
    fun theHomeMenuOpensItsScreensAndARefreshListsItOnce() {
        val home = home()
        val menu = home.list(R.id.rvMenu)
        // Measured and laid out by hand so the RecyclerView creates view holders; without layout,
        // findViewHolderForAdapterPosition returns null.
        menu.measure(0, 0); menu.layout(0, 0, 1000, 1000)
        val screens = listOf(AboutActivity::class.java, RegulasiActivity::class.java, DirectoryActivity::class.java,
            PresensiActivity::class.java, HRActivity::class.java)
        assertEquals(screens.size, menu.adapter!!.itemCount)
        for ((position, screen) in screens.withIndex()) {
            tap(menu.findViewHolderForAdapterPosition(position)!!.itemView)
            assertEquals(screen.name, home.requireActivity().started()!!.component!!.className)
        }
        val swipe = home.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        settle()
        // Still five entries after the refresh, not ten, so reloading rebuilds the menu instead of
        // adding to it.
        assertEquals(screens.size, menu.adapter!!.itemCount)
    }

    @Test
    fun anExpiredSessionAsksToSignInAgain() {
        signIn()
        // A 401 from v1/home must bring up the confirmation dialog with the update_sesi text.
        answer("v1/home", "{}", 401)
        host(HomeFragment())
        settle()
        assertEquals(context.getString(R.string.update_sesi),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvKonfirmasi).text.toString())
    }
}
