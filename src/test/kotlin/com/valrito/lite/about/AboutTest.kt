/*
 * Checks the About screen's tabs and the two policy screens. The tabs are a company profile from
 * one content detail, the board list and the policy categories. The policy search screen filters
 * and sorts the list passed in its intent, and the policy page shows a single policy. Answers are
 * queued by path through ServerTest, and open, tap, text and started come from the start package.
 * The sort tests read row titles only after a forced measure and layout of the RecyclerView,
 * because holders exist only for rows that were laid out.
 */
package com.valrito.lite.about

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.content.model.Contents
import com.valrito.lite.direktori.DetailDirectoryActivity
import com.valrito.lite.start.open
import com.valrito.lite.start.started
import com.valrito.lite.start.tap
import com.valrito.lite.start.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AboutTest : ServerTest() {

    @Test
    fun theTabsShowTheCompanyTheBoardAndThePolicies() {
        signIn()
        // The company profile is one content detail; the check below shows its request carries
        // content_id=15.
        answer("v1/contentDetail", """{"status":true,"data":{"content_title":"Our company","content_body_html":"Since 1990","content_image_url":"","content_attachment":[]}}""")
        answer("v1/getBod", """{"status":true,"data":{"total":1,"employees":[{"id":3,"name":"Budi","nick_name":"Budi","unit":"Board","position":"CEO"}]}}""")
        answer("v1/getPolicy", """{"status":true,"data":[{"category_id":1,"category":"HR","content_list":[{"content_id":8,"content_title":"Leave rules"}]}]}""")
        val screen = open(AboutActivity::class.java)
        settle()
        // request() takes the recorded contentDetail call, and its full path pins the id the
        // screen asked for.
        assertEquals("/v1/contentDetail?content_id=15", request("v1/contentDetail").path)
        assertEquals("Our company", screen.text(R.id.tvTitleDetail))
        val board = screen.findViewById<RecyclerView>(R.id.rvBod)
        assertEquals(1, board.adapter!!.itemCount)
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.rvContent).adapter!!.itemCount)
        // The policy fragment keeps the one HR category, which holds one content.
        assertEquals(1, screen.policyFrag.getListPolicy().size)
        // Tapping the board member starts the directory detail with employee id 3 as a String
        // extra.
        tap(board.findViewHolderForAdapterPosition(0)!!.itemView)
        val next = screen.started()!!
        assertEquals(DetailDirectoryActivity::class.java.name, next.component!!.className)
        assertEquals("3", next.getStringExtra("data"))
    }

    @Test
    fun policySearchFiltersTheGivenListAndOpensAPolicy() {
        signIn()
        // Contents(id, title): nothing is answered for this screen, so it works on this list
        // alone.
        val policies = arrayListOf(Contents(8, "Leave rules"), Contents(9, "Dress code"))
        val screen = open(PolicySearchActivity::class.java,
            Intent(context, PolicySearchActivity::class.java).putParcelableArrayListExtra("data", policies))
        screen.findViewById<SearchView>(R.id.svPolicy).setQuery("dress", false)
        Thread.sleep(300)
        settle()
        val list = screen.findViewById<RecyclerView>(R.id.rvSearchPolicy)
        // Only "Dress code" contains "dress", so one row remains and the total reads "1 " followed
        // by the results string.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("1 " + screen.getString(R.string.results_found), screen.text(R.id.tvTotal))
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView)
        // The tapped row is the filtered one, so the started intent carries id 9, not 8.
        assertEquals(9, screen.started()!!.getIntExtra("contentId", 0))
    }

    @Test
    fun policySearchSortsByTheLatestAndTheOldestDate() {
        signIn()
        // By date the latest is Dress code (04 Desember), then Leave rules (16 November), then
        // Overtime (21 Maret); oldest reverses that.
        val policies = arrayListOf(Contents(8, "Leave rules", contentDate = "16 November 2026 08:00"),
            Contents(9, "Dress code", contentDate = "04 Desember 2026 08:00"), Contents(10, "Overtime", contentDate = "21 Maret 2026 08:00"))
        val screen = open(PolicySearchActivity::class.java,
            Intent(context, PolicySearchActivity::class.java).putParcelableArrayListExtra("data", policies))
        val list = screen.findViewById<RecyclerView>(R.id.rvSearchPolicy)
        // Opens the sort sheet through llFilter, taps the given option in the sheet just opened,
        // then lays the list out and reads every row's title in adapter order.
        fun sortBy(option: Int): List<String> {
            tap(screen.findViewById(R.id.llFilter))
            ShadowLooper.idleMainLooper()
            // last() picks the newest sheet in case an earlier one is still listed in the fragment
            // manager.
            screen.supportFragmentManager.fragments.filterIsInstance<FilterPolicyPickerFragment>().last().requireView().findViewById<View>(option).performClick()
            // Without a measure and layout pass no row is bound and
            // findViewHolderForAdapterPosition gives null; 1080 by 2000 leaves room for all rows.
            list.measure(0, 0)
            list.layout(0, 0, 1080, 2000)
            return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvTitleContentChild).text.toString() }
        }
        assertEquals(listOf("Dress code", "Leave rules", "Overtime"), sortBy(R.id.llLatest))
        assertEquals(listOf("Overtime", "Leave rules", "Dress code"), sortBy(R.id.llOldest))
    }

    @Test
    fun theSortSheetShownWhenTheScreenIsRecreatedClosesAndTheListStillSorts() {
        signIn()
        val policies = arrayListOf(Contents(8, "Leave rules", contentDate = "16 November 2026 08:00"),
            Contents(9, "Dress code", contentDate = "04 Desember 2026 08:00"))
        val controller = Robolectric.buildActivity(PolicySearchActivity::class.java,
            Intent(context, PolicySearchActivity::class.java).putParcelableArrayListExtra("data", policies)).setup()
        tap(controller.get().findViewById(R.id.llFilter))
        ShadowLooper.idleMainLooper()
        // The screen is recreated while the sort sheet is up, and the sheet must not come back
        // with the new activity.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        val screen = controller.get()
        assertTrue(screen.supportFragmentManager.fragments.none { it is FilterPolicyPickerFragment })

        // The recreated screen still opens exactly one sheet, and its latest option reorders the
        // new activity's list, putting Dress code first.
        tap(screen.findViewById(R.id.llFilter))
        ShadowLooper.idleMainLooper()
        screen.supportFragmentManager.fragments.filterIsInstance<FilterPolicyPickerFragment>().single().requireView().findViewById<View>(R.id.llLatest).performClick()
        val list = screen.findViewById<RecyclerView>(R.id.rvSearchPolicy)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 2000)
        assertEquals("Dress code", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvTitleContentChild).text.toString())
    }

    @Test
    fun aPolicyShowsItsAttachmentsCount() {
        signIn()
        // One attachment, so the dialog title ends with the count in brackets, "(1)".
        answer("v1/contentDetail", """{"status":true,"data":{"content_title":"Leave rules","content_date":"01 April 2026 08:00","content_body_html":"Text",
            "content_attachment":[{"attachment_filename":"form.docx","attachment_url":"http://files.test/form.docx"}]}}""")
        val screen = open(PolicyActivity::class.java, Intent(context, PolicyActivity::class.java).putExtra("contentId", 8))
        settle()
        assertEquals("/v1/contentDetail?content_id=8", request("v1/contentDetail").path)
        assertEquals("Leave rules", screen.text(R.id.tvTitleDetail))
        // Only the date part of content_date is shown; the 08:00 time is dropped.
        assertEquals("01 April 2026", screen.text(R.id.tvDateContent))
        assertEquals(screen.getString(R.string.download_attachment) + " (1)", screen.text(R.id.tvTitleAttachmentDialog))
    }
}
