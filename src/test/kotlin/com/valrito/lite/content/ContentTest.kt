/*
 * Checks the content screen, whose tabs come from the category answer, and the content detail
 * page. Each test signs in first, and any path left unanswered gets ServerTest's 404. The category
 * and content answers fill the tabs and their lists. A recreated screen must rebuild the same
 * fragments with their data, and a failed content answer shows its message in the All tab. The
 * detail shows the body and passes a PDF attachment's URL to the PDF viewer.
 */
package com.valrito.lite.content

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.rajat.pdfviewer.PdfViewerActivity
import com.valrito.lite.R
import com.valrito.lite.ServerTest
import com.valrito.lite.start.open
import com.valrito.lite.start.started
import com.valrito.lite.start.tap
import com.valrito.lite.start.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentTest : ServerTest() {

    @Test
    fun theCategoriesBecomeTabsAndANewsItemOpens() {
        signIn()
        answer("v1/contentCategory", """{"status":true,"data":{"categories":[{"category_id":0,"category":"All"},
            {"category_id":1,"category":"Announcement"},{"category_id":2,"category":"News"},{"category_id":3,"category":"Policy"}]}}""")
        answer("v1/content", """{"status":true,"data":{"contents":[{"content_id":4,"content_title":"Gathering","content_category_id":2,"content_category":"News"}]}}""")
        val screen = open(ContentActivity::class.java)
        settle()
        // Four categories are answered and three tabs appear, so one category does not become its
        // own tab.
        assertEquals(3, screen.findViewById<TabLayout>(R.id.tlContent).tabCount)
        // The news list holds the one item; its tap passes the content id and the category name as
        // "title".
        val news = screen.findViewById<RecyclerView>(R.id.rvContentBerita)
        assertEquals(1, news.adapter!!.itemCount)
        tap(news.findViewHolderForAdapterPosition(0)!!.itemView)
        val next = screen.started()!!
        assertEquals(4, next.getIntExtra("contentId", 0))
        assertEquals("News", next.getStringExtra("title"))
    }

    @Test
    fun theTabsComeBackWithTheirContentWhenTheScreenIsRecreated() {
        signIn()
        answer("v1/contentCategory", """{"status":true,"data":{"categories":[{"category_id":0,"category":"All"},
            {"category_id":1,"category":"Announcement"},{"category_id":2,"category":"News"}]}}""")
        answer("v1/content", """{"status":true,"data":{"contents":[{"content_id":4,"content_title":"Gathering","content_category_id":2,"content_category":"News"},
            {"content_id":5,"content_title":"Town hall","content_category_id":1,"content_category":"Announcement"}]}}""")
        // Built through the controller so it can be recreated; the settle after recreate lets the
        // new instance finish what it loads.
        val controller = Robolectric.buildActivity(ContentActivity::class.java).setup()
        settle()
        controller.recreate()
        settle()
        val screen = controller.get()
        val allTab = screen.supportFragmentManager.fragments.filterIsInstance<ContentAllFragment>().single()
        val all = allTab.requireView()
        // Two ContentNewsFragment instances are found, and each lists both answered items.
        val news = screen.supportFragmentManager.fragments.filterIsInstance<ContentNewsFragment>()
        assertEquals(listOf(2, 2), news.map { it.requireView().findViewById<RecyclerView>(R.id.rvContent).adapter!!.itemCount })
        // The All tab hosts the announcement as a child fragment; it shows Town hall, and tapping
        // its card starts the detail for id 5.
        val announcement = allTab.childFragmentManager.fragments.filterIsInstance<PengumumanItemFragment>().single().requireView()
        assertEquals("Town hall", announcement.findViewById<TextView>(R.id.tvTitleContent).text.toString())
        tap(announcement.findViewById(R.id.cvItem))
        assertEquals(5, screen.started()!!.getIntExtra("contentId", 0))
        // tvLainnyaNews moves the pager to index 2.
        tap(all.findViewById(R.id.tvLainnyaNews))
        assertEquals(2, screen.findViewById<ViewPager>(R.id.vpContent).currentItem)
    }

    @Test
    fun aFailedLoadShowsItsMessageInTheAllTab() {
        signIn()
        answer("v1/contentCategory", """{"status":true,"data":{"categories":[{"category_id":0,"category":"All"}]}}""")
        // status false with a message: the All tab shows its empty news layout with that text.
        answer("v1/content", """{"status":false,"messages":["Content is unavailable"]}""")
        val screen = open(ContentActivity::class.java)
        settle()
        val all = screen.supportFragmentManager.fragments.filterIsInstance<ContentAllFragment>().single().requireView()
        assertEquals(View.VISIBLE, all.findViewById<View>(R.id.emptyLayNews).visibility)
        assertEquals("Content is unavailable", all.findViewById<TextView>(R.id.tvEmptyNews).text.toString())
    }

    @Test
    fun theDetailShowsTheBodyAndOpensAPdfAttachmentInTheViewer() {
        signIn()
        // The body HTML is shown as text, so the view holds "Come" plus whitespace, which the
        // check trims.
        answer("v1/contentDetail", """{"status":true,"data":{"content_title":"Gathering","content_date":"1 May 2026","content_body_html":"<p>Come</p>",
            "content_image_url":"","content_attachment":[{"attachment_filename":"plan.pdf","attachment_url":"http://files.test/plan.pdf"}]}}""")
        val screen = open(ContentDetailActivity::class.java,
            Intent(context, ContentDetailActivity::class.java).putExtra("contentId", 4).putExtra("title", "News"))
        settle()
        assertEquals("/v1/contentDetail?content_id=4", request("v1/contentDetail").path)
        assertEquals("News", screen.text(R.id.tvToolbarTitle))
        assertEquals("Gathering", screen.text(R.id.tvTitleDetail))
        assertEquals("Come", screen.text(R.id.tvDescDetail).trim())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.llLampiran).visibility)
        // A .pdf attachment opens PdfViewerActivity with its URL in pdf_file_url.
        tap(screen.findViewById<RecyclerView>(R.id.rvLampiran).findViewHolderForAdapterPosition(0)!!.itemView)
        val viewer = screen.started()!!
        assertEquals(PdfViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals("http://files.test/plan.pdf", viewer.getStringExtra("pdf_file_url"))
    }

    @Test
    fun anUnknownContentShowsTheEmptyState() {
        signIn()
        // Opened with no contentId extra, the page shows the empty layout and hides the content
        // card.
        val screen = open(ContentDetailActivity::class.java)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.emptyLay).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cvContent).visibility)
    }
}
